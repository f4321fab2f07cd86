package com.game.baby_find_the_difference_puzzles.model;

import com.game.baby_find_the_difference_puzzles.utils.OnDoneListener;

/**
 * One puzzle: two pictures and the differences between them, each a circle {x, y, radius} in the
 * pictures' original pixels, with the player's finds, hints and lives for the current play.
 */
public class Puzzle {
    public static final int STATUS_CORRECT = 1;
    public static final int STATUS_WRONG = 2;
    /** A tap on a difference that is already found: no mark, no life lost. */
    public static final int STATUS_ALREADY_FOUND = 3;

    private static final int START_HINTS = 3;
    private static final int START_LIVES = 3;

    public final int id;
    private final String imagePath;
    private final String secondImagePath;
    private final float[][] differences;
    /**
     * Starts as the original data, so checkTouch and nextHint work before loadPositions; then
     * replaced by a scaled copy.
     */
    private float[][] scaledDifferences;
    private boolean[] found;

    /** Hints left. */
    public int hints;
    /** Lives left. */
    public int lives;
    public int totalDiffs;
    /** 1 once the puzzle has been solved. */
    public long completed;

    public Puzzle(int id, String imagePath, String secondImagePath, float[][] differences) {
        this.id = id;
        this.imagePath = imagePath;
        this.secondImagePath = secondImagePath;
        this.differences = differences;
        this.scaledDifferences = differences;
        this.totalDiffs = differences.length;
        resetFound();
    }

    public String getImagePath() {
        return imagePath;
    }

    /** The asset of the second picture, shown on the right. */
    public String getSecondImagePath() {
        return secondImagePath;
    }

    /**
     * Scales the differences from the original picture size to the decoded one, always from the
     * original data, so loading twice never scales twice.
     */
    public void loadPositions(int originalWidth, int originalHeight, int width, int height, OnDoneListener onDoneListener) {
        // Example: a 400-wide original decoded at 800 wide gives scaleX 2, so x 100 becomes 200. A
        // zero original size gives an infinite or NaN scale.
        float scaleX = (float) width / originalWidth;
        float scaleY = (float) height / originalHeight;
        float[][] scaled = new float[differences.length][];
        for (int i = 0; i < differences.length; i++) {
            float[] d = differences[i];
            // The radius takes the smaller scale, so the circle stays inside the stretched area:
            // scales 2 and 1.5 turn radius 20 into 30.
            scaled[i] = new float[]{d[0] * scaleX, d[1] * scaleY, d[2] * Math.min(scaleX, scaleY)};
        }
        scaledDifferences = scaled;
        if (onDoneListener != null) {
            onDoneListener.onDone();
        }
    }

    /**
     * Checks a tap in decoded-picture coordinates and marks the difference it hits as found.
     */
    public int checkTouch(float x, float y) {
        boolean hitFound = false;
        for (int i = 0; i < scaledDifferences.length; i++) {
            float[] d = scaledDifferences[i];
            float dx = x - d[0];
            float dy = y - d[1];
            // Squared distances avoid a square root; a point exactly on the edge counts as a hit.
            if (dx * dx + dy * dy <= d[2] * d[2]) {
                if (!found[i]) {
                    found[i] = true;
                    // Where circles overlap, only the first unfound one in array order is marked
                    // by a tap.
                    return STATUS_CORRECT;
                }
                hitFound = true;
            }
        }
        return hitFound ? STATUS_ALREADY_FOUND : STATUS_WRONG;
    }

    /**
     * The centre of an unfound difference, spending one hint; {-1, -1} when no hint or no
     * unfound difference is left.
     */
    public float[] nextHint() {
        if (hints > 0) {
            for (int i = 0; i < scaledDifferences.length; i++) {
                if (!found[i]) {
                    // A hint is spent only when an unfound difference exists.
                    hints--;
                    return new float[]{scaledDifferences[i][0], scaledDifferences[i][1]};
                }
            }
        }
        return new float[]{-1, -1};
    }

    /** Starts the puzzle over: nothing found, lives and hints back to their starting values. */
    public void resetFound() {
        // Sized from differences, so any scaled copy must keep the same length and order.
        found = new boolean[differences.length];
        hints = START_HINTS;
        lives = START_LIVES;
    }

    public int getFoundCount() {
        int count = 0;
        for (boolean f : found) {
            if (f) count++;
        }
        return count;
    }
}
