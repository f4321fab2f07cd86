/*
 * Finishes the expanded notification once the small-image load ends. The loaded bitmap becomes the
 * large icon on the builder that showExpanded filled in, or the launcher icon if loading fails,
 * and then the notification is built and posted. Both outcomes first remove the target from
 * pendingTargets.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.game.baby_find_the_difference_puzzles.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class ExpandedImageLoadCallback implements Target {
    final ExpandedImageLoadTask task;

    ExpandedImageLoadCallback(ExpandedImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onBitmapFailed(Exception ex, Drawable drawable) {
        PushNotifier.pendingTargets.remove(this);
        this.task.builder.setLargeIcon(BitmapFactory.decodeResource(this.task.context.getResources(), R.mipmap.ic_launcher));
        Notification notification = this.task.builder.build();
        // Repeats the flag step of the direct post in showExpanded, so both paths give an ongoing
        // notification that is still removed when tapped.
        if (this.task.notifier.ongoing) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        this.task.notifier.postNotification(this.task.context, notification);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        PushNotifier.pendingTargets.remove(this);
        this.task.builder.setLargeIcon(bitmap);
        Notification notification = this.task.builder.build();
        if (this.task.notifier.ongoing) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        this.task.notifier.postNotification(this.task.context, notification);
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {

    }
}
