/*
 * Receives the result of loading the big image and hands it to showExpanded. On failure it passes
 * null, so the expanded notification is still posted without a picture.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class BigPictureLoadCallback implements Target {
    final BigPictureLoadTask task;

    BigPictureLoadCallback(BigPictureLoadTask task) {
        this.task = task;
    }

    @Override
    public void onBitmapFailed(Exception ex, Drawable drawable) {
        // Both outcomes first drop the strong reference held in pendingTargets.
        PushNotifier.pendingTargets.remove(this);
        this.task.notifier.showExpanded(this.task.context, null);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        PushNotifier.pendingTargets.remove(this);
        this.task.notifier.showExpanded(this.task.context, bitmap);
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {

    }
}
