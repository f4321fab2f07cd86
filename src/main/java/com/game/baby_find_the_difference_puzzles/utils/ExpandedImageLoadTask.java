package com.game.baby_find_the_difference_puzzles.utils;

import android.content.Context;

import androidx.core.app.g_2;

import com.squareup.picasso.Picasso;

/**
 * Loads the large icon for the expanded notification. The builder is finished in the callback.
 */
class ExpandedImageLoadTask implements Runnable {
    final PushNotifier notifier;
    final g_2.e_2 builder;
    final Context context;


    ExpandedImageLoadTask(PushNotifier notifier, g_2.e_2 builder, Context context) {
        this.notifier = notifier;
        this.builder = builder;
        this.context = context;
    }

    @Override
    public void run() {
        Picasso.get().load(this.notifier.imageUrl).into(new ExpandedImageLoadCallback(this));
    }
}
