/*
 * Turns a push payload, given either as ContentValues or as a map of objects, into a posted
 * Android notification. A constructor reads the payload into fields and resolves a link into
 * linkUri and the tap intent, or marks the message skipped. show then picks a path: with
 * bigImageUrl it posts BigPictureLoadTask, whose callback calls showExpanded; otherwise showSimple
 * builds a text notification. On either path a set imageUrl posts a further load task whose
 * callback sets the large icon and calls postNotification, so the notification can appear after
 * show has returned.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.game.baby_find_the_difference_puzzles.R;

import com.squareup.picasso.Target;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The constructors do all the parsing; afterwards show and the methods it triggers only read the
 * fields, except that showSimple and showExpanded set flags on the stored contentIntent.
 */
public final class PushNotifier {

    /**
     * These default to empty strings; the constructors then overwrite title with the app name, and
     * again with any value under "t".
     */
    public String title = "";
    public String message = "";
    public String bigText = "";
    public String subText = "";
    public String imageUrl = "";
    public String bigImageUrl = "";
    public String shareLink = "";

    /**
     * ongoing picks ic_stat_notification_play_download as the small icon and makes the
     * notification ongoing. showActions adds the Close, Share and Open buttons.
     */
    boolean ongoing = false;
    boolean showActions = false;
    /**
     * Serves both as the notify id and as the request code of the action PendingIntents. It stays
     * 100 when "n" is missing or not an integer.
     */
    private int notificationId = 100;
    /**
     * Returned by show. Only the constructors change it, to STATUS_SKIPPED when the linked app
     * code matches this package or isInstalled returns true.
     */
    private int status = ActiveImageHolder.STATUS_PENDING;

    /**
     * The tap target: an ACTION_VIEW intent for linkUri when "d" is present, otherwise this app's
     * launch intent. It stays null after a skip.
     */
    private Intent contentIntent;
    /**
     * Also sent with the Open button, which is only added when this is non-null.
     */
    private Uri linkUri;
    private Context context;
    /**
     * Bound to the main looper, so the load tasks and the Picasso calls they make run on the main
     * thread whatever thread calls show.
     */
    private Handler handler;
    private String channelId;

    /**
     * Picasso keeps its targets weakly, so the image callbacks are held here until they are called.
     */
    static final Set<Target> pendingTargets = Collections.synchronizedSet(new HashSet<>());

    /**
     * Reads the payload from ContentValues. The Map constructor below repeats the same steps key
     * for key, so a change to one must be copied to the other. mode only chooses which LinkHelper
     * method builds the store link.
     */
    public PushNotifier(Context context, ContentValues values, int mode) {

        this.context = context;

        // With these resets, title falls back to the app name when "t" is absent.
        this.ongoing = false;
        this.title = context.getApplicationContext().getResources().getString(R.string.app_name);
        this.message = "";
        this.bigText = "";
        this.imageUrl = "";
        this.bigImageUrl = "";

        notificationId = 100;
        channelId = "fcm_channel";
        status = ActiveImageHolder.STATUS_PENDING;

        handler = new Handler(Looper.getMainLooper());

        if (values.containsKey("n")) {
            try {
                // A missing or non-numeric value throws here and is swallowed, leaving the id at
                // 100.
                notificationId = Integer.valueOf(values.getAsString("n"));
            } catch (Exception ex) {

            }
        }
        if (values.containsKey("t")) {
            title = values.getAsString("t");
        }
        if (values.containsKey("m")) {
            message = values.getAsString("m");
        }
        if (values.containsKey("bm")) {
            bigText = values.getAsString("bm");
        }
        if (values.containsKey("pm")) {
            try {
                // Only the exact lowercase string "y" turns this on; a null value throws, is
                // swallowed, and leaves false.
                ongoing = values.getAsString("pm").equals("y");
            } catch (Exception ex) {

            }
        }
        if (values.containsKey("mp")) {
            try {
                boolean miuiProgress = values.getAsString("mp").equals("y");
            } catch (Exception ex) {

            }
        }

        // imageUrl feeds the large icon on both paths, while bigImageUrl, read next, decides which
        // path show takes.
        if (values.containsKey("i")) {
            imageUrl = values.getAsString("i");
        }
        if (values.containsKey("bi")) {
            bigImageUrl = values.getAsString("bi");
        }
        if (values.containsKey("sac")) {
            try {
                // Same "y" rule as for ongoing; any other value, or a null, leaves the buttons
                // off.
                showActions = values.getAsString("sac").equals("y");
            } catch (Exception ex) {

            }
        }
        // When both are set, shareLink wins over subText as the Share payload.
        if (values.containsKey("shul")) {
            shareLink = values.getAsString("shul");
        }
        if (values.containsKey("tsh")) {
            subText = values.getAsString("tsh");
        }
        if (values.containsKey("pt")) {
            String pt = values.getAsString("pt");
        }

        // Without "d" the tap opens this app; with it, the tap opens the link built below.
        if (values.containsKey("d")) {
            String dwnLink = values.getAsString("d");
            if (dwnLink != null) {

                // Anything that is not a plain web link is treated as a store link and resolved by package name
                if (dwnLink.startsWith("market://") || dwnLink.startsWith("https://play.google.com")
                        || !(dwnLink.startsWith("http://") || dwnLink.startsWith("https://"))) {
                    int pos = dwnLink.indexOf("?id=");
                    String appCode = dwnLink;
                    if (pos != -1) {
                        pos += 4;
                        appCode = dwnLink.substring(pos);
                    }

                    // The tail from the first "&" of the full link, here "&hl=en", is cut out of
                    // appCode, leaving "com.example.app".
                    if (appCode.contains("&")) {
                        int idx = dwnLink.indexOf("&");
                        String s = dwnLink.substring(idx);
                        appCode = appCode.replace(s, "");
                    }

                    // Returning here leaves contentIntent and linkUri null. show tests
                    // STATUS_SKIPPED first, so nothing is built for such a payload. The package
                    // match ignores case.
                    if (appCode.equalsIgnoreCase(this.context.getApplicationContext().getPackageName())
                            || LinkHelper.getInstance().isInstalled(this.context, appCode)) {
                        status = ActiveImageHolder.STATUS_SKIPPED;
                        return;
                    }

                    // Only 11 and 10 pick a special builder; every other mode falls through to
                    // getDirectUrl.
                    if (mode == 11) {
                        linkUri = Uri.parse(LinkHelper.getInstance().getPlayStoreUrl(this.context, appCode));
                    } else if (mode == 10) {
                        linkUri = Uri.parse(LinkHelper.getInstance().getAltStoreUrl(this.context, appCode));
                    } else {
                        linkUri = Uri.parse(LinkHelper.getInstance().getDirectUrl(this.context, appCode));
                    }
                } else {
                    // A plain http or https link that is not on play.google.com is opened as
                    // given.
                    linkUri = Uri.parse(dwnLink);
                }

                contentIntent = new Intent(Intent.ACTION_VIEW, linkUri);
            }

        } else {

            contentIntent = this.context.getApplicationContext().getPackageManager()
                    .getLaunchIntentForPackage(this.context.getApplicationContext().getPackageName());

        }

    }

    /**
     * Same parsing as the ContentValues constructor, but each value is cast to String. For "n",
     * "pm" and "sac", a failed cast is caught like any parse failure and leaves the default.
     */
    public PushNotifier(Context context, Map<String, Object> data, int mode) {

        this.context = context;

        this.ongoing = false;
        this.title = context.getApplicationContext().getResources().getString(R.string.app_name);
        this.message = "";
        this.bigText = "";
        this.imageUrl = "";
        this.bigImageUrl = "";

        notificationId = 100;
        channelId = "fcm_channel";
        status = ActiveImageHolder.STATUS_PENDING;

        handler = new Handler(Looper.getMainLooper());

        if (data.containsKey("n")) {
            try {
                String strId = (String) data.get("n");
                notificationId = Integer.valueOf(strId);
            } catch (Exception ex) {

            }
        }
        if (data.containsKey("t")) {
            title = (String) data.get("t");
        }
        if (data.containsKey("m")) {
            message = (String) data.get("m");
        }
        if (data.containsKey("bm")) {
            bigText = (String) data.get("bm");
        }
        if (data.containsKey("pm")) {
            try {
                String pm = (String) data.get("pm");
                ongoing = pm.equals("y");
            } catch (Exception ex) {

            }
        }
        if (data.containsKey("mp")) {
            try {
                String mp = (String) data.get("mp");
                boolean miuiProgress = mp.equals("y");
            } catch (Exception ex) {

            }
        }

        if (data.containsKey("i")) {
            imageUrl = (String) data.get("i");
        }
        if (data.containsKey("bi")) {
            bigImageUrl = (String) data.get("bi");
        }
        if (data.containsKey("sac")) {
            try {
                String sa = (String) data.get("sac");
                showActions = sa.equals("y");
            } catch (Exception ex) {

            }
        }
        if (data.containsKey("shul")) {
            shareLink = (String) data.get("shul");
        }
        if (data.containsKey("tsh")) {
            subText = (String) data.get("tsh");
        }
        if (data.containsKey("pt")) {
            String pt = (String) data.get("pt");
        }

        if (data.containsKey("d")) {
            String dwnLink = (String) data.get("d");
            if (dwnLink != null) {

                // Anything that is not a plain web link is treated as a store link and resolved by package name
                if (dwnLink.startsWith("market://") || dwnLink.startsWith("https://play.google.com")
                        || !(dwnLink.startsWith("http://") || dwnLink.startsWith("https://"))) {
                    int pos = dwnLink.indexOf("?id=");
                    String appCode = dwnLink;
                    if (pos != -1) {
                        pos += 4;
                        appCode = dwnLink.substring(pos);
                    }

                    if (appCode.contains("&")) {
                        int idx = dwnLink.indexOf("&");
                        String s = dwnLink.substring(idx);
                        appCode = appCode.replace(s, "");
                    }

                    // Same skip rule as in the other constructor: return early with status
                    // STATUS_SKIPPED and no intent.
                    if (appCode.equalsIgnoreCase(this.context.getApplicationContext().getPackageName())
                            || LinkHelper.getInstance().isInstalled(this.context, appCode)) {
                        status = ActiveImageHolder.STATUS_SKIPPED;
                        return;
                    }

                    if (mode == 11) {
                        linkUri = Uri.parse(LinkHelper.getInstance().getPlayStoreUrl(this.context, appCode));
                    } else if (mode == 10) {
                        linkUri = Uri.parse(LinkHelper.getInstance().getAltStoreUrl(this.context, appCode));
                    } else {
                        linkUri = Uri.parse(LinkHelper.getInstance().getDirectUrl(this.context, appCode));
                    }
                } else {
                    linkUri = Uri.parse(dwnLink);
                }

                contentIntent = new Intent(Intent.ACTION_VIEW, linkUri);
            }

        } else {

            contentIntent = this.context.getApplicationContext().getPackageManager()
                    .getLaunchIntentForPackage(this.context.getApplicationContext().getPackageName());

        }

    }

    /**
     * Returns the status at once. On the image paths the notification is built later on the main
     * thread, so the return value does not tell whether anything was posted.
     */
    public int show(Context context) {

        // A skipped notifier has no contentIntent, so it must return before either path runs.
        if (status == ActiveImageHolder.STATUS_SKIPPED) {
            return status;
        }

        // A non-empty bigImageUrl always takes the expanded path, even when bigText is set, and
        // showExpanded never uses bigText.
        if (bigImageUrl != null && bigImageUrl.length() > 0) {
            handler.post(new BigPictureLoadTask(this, context));
            return status;
        }

        showSimple(context);

        return status;

    }

    /**
     * Builds the standard notification: title and message, an optional BigTextStyle, optional
     * buttons, then a large icon, either loaded from imageUrl and posted later or taken from the
     * launcher icon and posted at once.
     */
    private void showSimple(Context context) {
        // Set on the stored intent before it is wrapped, so the opened activity starts in a new
        // task with its old task cleared.
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, this.contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int smallIconId;
        if (ongoing) {
            smallIconId = R.drawable.ic_stat_notification_play_download;
        } else {
            smallIconId = R.drawable.ic_stat_file_cloud_circle;
        }

        // Uses the fixed channelId, which postNotification creates on API 26 and up before
        // notifying.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, channelId);
        builder.setSmallIcon(smallIconId);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSound(soundUri);
        builder.setContentIntent(contentIntent);

        // Both branches set auto cancel. ongoing only adds setOngoing, so an ongoing notification
        // cannot be swiped away but still goes when tapped.
        if (ongoing) {
            builder.setOngoing(true);
            builder.setAutoCancel(true);
        } else {
            builder.setAutoCancel(true);
        }

        // The expanded text view repeats title as its title and shows message as the summary under
        // bigText.
        if (bigText != null && bigText.length() > 0) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.setSummaryText(message);
            bigTextStyle.bigText(bigText);
            builder.setStyle(bigTextStyle);
        }

        // The action names keep the three PendingIntents apart, and the notification id as request
        // code keeps each notification's buttons its own: FLAG_UPDATE_CURRENT only updates those
        // of a repost under the same id.
        if (showActions) {
            Intent intent = new Intent(context, ButtonReceiver.class);
            intent.setAction("CLOSE_ACTION");
            intent.putExtra("NOTIFICATION_ID", notificationId);
            builder.addAction(R.drawable.ic_stat_close, "Close", PendingIntent.getBroadcast(this.context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            // Worked case: shareLink "" and subText "x" give SHARE_DATA "x"; with both empty the
            // Share button is left out.
            String shareData = "";
            if (shareLink != null && shareLink.length() > 0) {
                shareData = shareLink;
            } else if (subText != null && subText.length() > 0) {
                shareData = subText;
            }
            if (shareData.length() > 0) {
                intent = new Intent(context, ButtonReceiver.class);
                intent.setAction("SHARE_ACTION");
                intent.putExtra("NOTIFICATION_ID", notificationId);
                intent.putExtra("SHARE_DATA", shareData);
                builder.addAction(R.drawable.ic_stat_share, "Share", PendingIntent.getBroadcast(this.context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }

            if (linkUri != null) {
                intent = new Intent(context, ButtonReceiver.class);
                intent.setAction("OPEN_ACTION");
                intent.putExtra("NOTIFICATION_ID", notificationId);
                intent.putExtra("DOWNLOAD_LINK", this.linkUri.toString());
                builder.addAction(R.drawable.ic_stat_open_in_new, "Open", PendingIntent.getBroadcast(this.context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }

        }

        // With imageUrl the builder goes to IconLoadTask and this method returns without posting;
        // the notification appears once the image load ends.
        if (imageUrl != null && imageUrl.length() > 0) {
            handler.post(new IconLoadTask(this, builder, context));
        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            Notification notification = builder.build();
            postNotification(context, notification);
        }

    }

    /**
     * Called from BigPictureLoadCallback with the loaded picture, or null after a failed load. It
     * builds a BigPictureStyle notification with the same buttons as showSimple.
     */
    final void showExpanded(Context context, Bitmap bigImage) {

        int smallIconId;
        if (ongoing) {
            smallIconId = R.drawable.ic_stat_notification_play_download;
        } else {
            smallIconId = R.drawable.ic_stat_file_cloud_circle;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, channelId);
        builder.setSmallIcon(smallIconId);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Request code -1 keeps this PendingIntent apart from the request code 0 used in
        // showSimple.
        PendingIntent contentIntent = PendingIntent.getActivity(context, -1, this.contentIntent, 0);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(title);
        builder.setContentText(message);

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(message);
        // After a failed load the style keeps only the title and summary.
        if (bigImage != null) {
            bigPictureStyle.bigPicture(bigImage);
        }

        // Same three buttons under the same rules as in showSimple, each tied to notificationId.
        if (showActions) {
            Intent intent = new Intent(context, ButtonReceiver.class);
            intent.setAction("CLOSE_ACTION");
            intent.putExtra("NOTIFICATION_ID", notificationId);
            builder.addAction(R.drawable.ic_stat_close, "Close", PendingIntent.getBroadcast(this.context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            String shareData = "";
            if (shareLink != null && shareLink.length() > 0) {
                shareData = shareLink;
            } else if (subText != null && subText.length() > 0) {
                shareData = subText;
            }
            if (shareData.length() > 0) {
                intent = new Intent(context, ButtonReceiver.class);
                intent.setAction("SHARE_ACTION");
                intent.putExtra("NOTIFICATION_ID", notificationId);
                intent.putExtra("SHARE_DATA", shareData);
                builder.addAction(R.drawable.ic_stat_share, "Share", PendingIntent.getBroadcast(this.context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            if (linkUri != null) {
                intent = new Intent(context, ButtonReceiver.class);
                intent.setAction("OPEN_ACTION");
                intent.putExtra("NOTIFICATION_ID", notificationId);
                intent.putExtra("DOWNLOAD_LINK", this.linkUri.toString());
                builder.addAction(R.drawable.ic_stat_open_in_new, "Open", PendingIntent.getBroadcast(this.context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
        builder.setStyle(bigPictureStyle);

        this.contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (ongoing) {
            builder.setOngoing(true);
            builder.setAutoCancel(true);
        } else {
            builder.setAutoCancel(true);
        }

        // Without imageUrl the launcher icon is set here; with it, ExpandedImageLoadCallback
        // supplies the icon instead.
        if (imageUrl == null || imageUrl.length() <= 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        }

        // On the image path ExpandedImageLoadCallback builds and posts, and repeats the
        // auto-cancel flag step below.
        if (imageUrl != null && imageUrl.length() > 0) {
            handler.post(new ExpandedImageLoadTask(this, builder, context));
        } else {
            Notification notification = builder.build();
            if (ongoing) {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            }
            postNotification(context, notification);
        }

    }

    /**
     * Last step shared by every path, whether called directly or from a load callback.
     */
    final void postNotification(Context context, Notification notification) {

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating one that already exists keeps the user's
        // settings, so doing it on every post makes sure the channel is there before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel nch = new NotificationChannel(this.channelId, context.getApplicationContext().getResources().getString(R.string.app_name) + " Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(nch);
        }
        // Posting under an id already shown replaces that notification, so payloads that share
        // "n", or that all omit it, overwrite one another.
        nm.notify(notificationId, notification);

    }

}
