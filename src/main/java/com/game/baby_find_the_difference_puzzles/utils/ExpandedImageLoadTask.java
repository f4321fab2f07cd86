/*
 * Runnable that showExpanded posts when imageUrl is set. On the main thread it loads imageUrl into
 * an ExpandedImageLoadCallback that carries the same builder and context, so the large icon is set
 * before the notification is built.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;

class ExpandedImageLoadTask implements Runnable {
    final PushNotifier notifier;
    final NotificationCompat.Builder builder;
    final Context context;


    ExpandedImageLoadTask(PushNotifier notifier, NotificationCompat.Builder builder, Context context) {
        this.notifier = notifier;
        this.builder = builder;
        this.context = context;
    }

    @Override
    public void run() {
        ExpandedImageLoadCallback target = new ExpandedImageLoadCallback(this);
        PushNotifier.pendingTargets.add(target);
        Picasso.get().load(this.notifier.imageUrl).into(target);
    }
}
