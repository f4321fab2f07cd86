package com.game.baby_find_the_difference_puzzles;

import android.app.Application;

import com.game.baby_find_the_difference_puzzles.utils.SoundManager;

/**
 * Started by Android before any screen; readies the sounds the puzzle screen plays.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs once per process before any activity, so sounds load first.
        SoundManager.getInstance().init(this);
    }
}
