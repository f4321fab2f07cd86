/*
 * Plain JVM tests of Puzzle's play rules on a two-difference puzzle: touch results and the found
 * count, rescaling of difference positions to a displayed size, and how hints and lives are spent
 * and reset.
 */
package com.game.baby_find_the_difference_puzzles.model;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules a puzzle's play rests on. */
public class PuzzleTest {

    /**
     * JUnit builds a new instance for each test, so found state and hint counts never carry over
     * between tests.
     */
    private final Puzzle puzzle = new Puzzle(1, "a.png", "b.png", new float[][]{{100, 80, 30}, {300, 80, 30}});

    @Test
    public void checkTouchAnswersCorrectAlreadyFoundOrWrong() {
        assertEquals(Puzzle.STATUS_CORRECT, puzzle.checkTouch(110, 90));
        assertEquals(1, puzzle.getFoundCount());
        assertEquals(Puzzle.STATUS_ALREADY_FOUND, puzzle.checkTouch(100, 80));
        assertEquals(Puzzle.STATUS_WRONG, puzzle.checkTouch(200, 80));
        assertEquals(1, puzzle.getFoundCount());
        assertEquals(2, puzzle.totalDiffs);
    }

    @Test
    public void loadPositionsScalesFromTheOriginalPixelsEachTime() {
        boolean[] done = {false};
        // Halving 400x300 to 200x150 moves the first centre to (50, 40). A second identical call
        // must not halve it again to (25, 20), and a null callback is accepted.
        puzzle.loadPositions(400, 300, 200, 150, () -> done[0] = true);
        puzzle.loadPositions(400, 300, 200, 150, null);
        assertTrue(done[0]);
        assertEquals(Puzzle.STATUS_WRONG, puzzle.checkTouch(100, 80));
        assertEquals(Puzzle.STATUS_CORRECT, puzzle.checkTouch(50, 54));
    }

    @Test
    public void hintsPointAtUnfoundDifferencesUntilNoneIsLeft() {
        assertArrayEquals(new float[]{100, 80}, puzzle.nextHint(), 0);
        // Three hints to start; each hint served spends one.
        assertEquals(2, puzzle.hints);
        puzzle.checkTouch(100, 80);
        assertArrayEquals(new float[]{300, 80}, puzzle.nextHint(), 0);
        puzzle.checkTouch(300, 80);
        // Nothing left to find: no hint, and none spent.
        assertArrayEquals(new float[]{-1, -1}, puzzle.nextHint(), 0);
        assertEquals(1, puzzle.hints);

        puzzle.lives = 0;
        puzzle.resetFound();
        assertEquals(0, puzzle.getFoundCount());
        assertEquals(3, puzzle.hints);
        assertEquals(3, puzzle.lives);
        puzzle.hints = 0;
        assertArrayEquals(new float[]{-1, -1}, puzzle.nextHint(), 0);
    }
}
