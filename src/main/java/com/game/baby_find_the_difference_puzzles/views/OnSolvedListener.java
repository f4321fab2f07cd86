/*
 * Callback the puzzle view fires after each scored tap or mirrored touch.
 */
package com.game.baby_find_the_difference_puzzles.views;

public interface OnSolvedListener {
    void onSolved();

}
