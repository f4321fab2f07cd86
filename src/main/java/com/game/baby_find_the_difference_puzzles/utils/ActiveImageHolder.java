package com.game.baby_find_the_difference_puzzles.utils;

/**
 * Shared state: the index of the puzzle being played, and the statuses PushNotifier returns.
 */
public class ActiveImageHolder {
    /**
     * position is static, so it outlives a closed screen until it is reassigned or the process
     * ends.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_SKIPPED = 1;

    /**
     * Index of the puzzle on screen; null until a puzzle screen opens.
     */
    public static Integer position;
}
