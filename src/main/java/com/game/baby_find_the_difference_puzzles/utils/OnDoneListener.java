/*
 * Callback with one no-argument method, onDone, used to signal that some work has finished.
 */
package com.game.baby_find_the_difference_puzzles.utils;

public interface OnDoneListener {
    void onDone();
}
