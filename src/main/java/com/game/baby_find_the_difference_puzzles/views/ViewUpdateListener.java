/*
 * Callbacks one view sends to a paired view so that zoom steps, tap marks and raw touches are
 * repeated there.
 */
package com.game.baby_find_the_difference_puzzles.views;

import android.view.MotionEvent;

import java.util.List;

public interface ViewUpdateListener {
    void onZoomOut();

    void onZoomIn();

    void onMarksChanged(List<ZoomableImageView.CorrectMark> correctMarks, List<ZoomableImageView.WrongMark> wrongMarks);

    void onMirroredTouch(MotionEvent event);
}
