package com.game.baby_find_the_difference_puzzles;

import java.util.Observable;

/**
 * Tells its observers when the puzzle screen is left, with the state it passes.
 */
public class StateNotifier extends Observable {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile StateNotifier instance = null;

    public static StateNotifier getInstance() {
        if (instance == null) {
            synchronized (StateNotifier.class) {
                if (instance == null) {
                    instance = new StateNotifier();
                }
            }
        }
        return instance;
    }

    public void pulseState(boolean state) {
        // Without setChanged, Observable's notifyObservers sends nothing to observers.
        setChanged();
        notifyObservers(state);
    }
}
