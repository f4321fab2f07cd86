/*
 * Runnable that showSimple posts to the main-thread handler when imageUrl is set. It pins an
 * IconLoadCallback in pendingTargets and starts the Picasso load of imageUrl, whose result
 * completes the half-built notification.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;

class IconLoadTask implements Runnable {
    final PushNotifier notifier;
    final NotificationCompat.Builder builder;
    final Context context;


    IconLoadTask(PushNotifier notifier, NotificationCompat.Builder builder, Context context) {
        this.notifier = notifier;
        this.builder = builder;
        this.context = context;
    }

    @Override
    public void run() {
        IconLoadCallback target = new IconLoadCallback(this);
        PushNotifier.pendingTargets.add(target);
        Picasso.get().load(this.notifier.imageUrl).into(target);
    }
}
