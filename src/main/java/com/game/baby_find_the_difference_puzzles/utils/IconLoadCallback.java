/*
 * Finishes the plain notification started in showSimple. The bitmap loaded from imageUrl, or the
 * launcher icon if loading fails, is set as the large icon, and the notification is built and
 * posted under the notifier's id.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.game.baby_find_the_difference_puzzles.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class IconLoadCallback implements Target {
    final IconLoadTask task;

    IconLoadCallback(IconLoadTask task) {
        this.task = task;
    }

    @Override
    public void onBitmapFailed(Exception ex, Drawable drawable) {
        // Removed first in both callbacks, so the set does not keep finished targets alive.
        PushNotifier.pendingTargets.remove(this);
        this.task.builder.setLargeIcon(BitmapFactory.decodeResource(this.task.context.getResources(), R.mipmap.ic_launcher));
        this.task.notifier.postNotification(this.task.context, this.task.builder.build());
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        PushNotifier.pendingTargets.remove(this);
        this.task.builder.setLargeIcon(bitmap);
        this.task.notifier.postNotification(this.task.context, this.task.builder.build());
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {

    }
}
