/*
 * Runnable that show posts to the main-thread handler; Picasso's into() must run on the main
 * thread. It pins a BigPictureLoadCallback in pendingTargets and starts loading bigImageUrl into
 * it.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

class BigPictureLoadTask implements Runnable {
    final PushNotifier notifier;
    final Context context;


    BigPictureLoadTask(PushNotifier notifier, Context context) {
        this.notifier = notifier;
        this.context = context;
    }

    @Override
    public void run() {
        BigPictureLoadCallback target = new BigPictureLoadCallback(this);
        PushNotifier.pendingTargets.add(target);
        Picasso.get().load(this.notifier.bigImageUrl).into(target);
    }
}
