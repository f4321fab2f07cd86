/*
 * Handles the broadcasts from notification actions. It first cancels the notification whose id is
 * in the NOTIFICATION_ID extra. For SHARE_ACTION it then opens a share chooser with the SHARE_DATA
 * text, and for OPEN_ACTION it views the DOWNLOAD_LINK URI. Any other action only dismisses the
 * notification.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Handles the Close, Share and Open actions of PushNotifier's notifications; each one dismisses
 * its notification.
 */
public class ButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the extra is missing, the id defaults to 0.
        nm.cancel(intent.getIntExtra("NOTIFICATION_ID", 0));

        String action = intent.getAction();
        Intent next = null;
        if ("SHARE_ACTION".equals(action)) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("SHARE_DATA"));
            // With a null title, the chooser uses its default one.
            next = Intent.createChooser(send, null);
        } else if ("OPEN_ACTION".equals(action)) {
            next = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("DOWNLOAD_LINK")));
        }
        if (next != null) {
            // A receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(next);
        }
    }
}
