/*
 * Robolectric tests of PushNotifier, which builds a notification from a push payload, given as
 * ContentValues or a Map plus an int mode, and posts it from show unless its link is skipped.
 * Posted notifications are read back from ShadowNotificationManager under id 7, the value every
 * payload here carries under "n". Their PendingIntents are unwrapped to the intents they would
 * start. Payloads with an image are posted later, so those tests wait on the looper; the rest can
 * be read as soon as show returns.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.game.baby_find_the_difference_puzzles.FullScreenActivity;
import com.game.baby_find_the_difference_puzzles.TestSupport;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: notifications built from push payloads, and their actions. */
@RunWith(RobolectricTestRunner.class)
public class PushNotifierTest {
    private Context context;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    private static ContentValues payload(String... pairs) {
        ContentValues values = new ContentValues();
        // Every payload gets n=7, so the notification always lands under id 7.
        values.put("n", "7");
        for (int i = 0; i < pairs.length; i += 2) values.put(pairs[i], pairs[i + 1]);
        return values;
    }

    private Notification post(ContentValues values, int mode) {
        // Without an image, the notification is already posted when show returns STATUS_PENDING.
        assertEquals(ActiveImageHolder.STATUS_PENDING, new PushNotifier(context, values, mode).show(context));
        return notifications.getNotification(7);
    }

    private static List<String> actionTitles(Notification notification) {
        List<String> titles = new ArrayList<>();
        // actions is null when the payload asks for none.
        if (notification.actions != null) {
            for (Notification.Action action : notification.actions) titles.add(action.title.toString());
        }
        return titles;
    }

    private static Intent target(PendingIntent pendingIntent) {
        // The Intent the PendingIntent would fire, taken from its shadow.
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void plainPayloadPostsTitleAndTextOpeningTheApp() {
        Notification n = post(payload("t", "Title", "m", "Text"), 11);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping opens FullScreenActivity when the payload carries no d link.
        assertEquals(FullScreenActivity.class.getName(), target(n.contentIntent).getComponent().getClassName());
        assertTrue(actionTitles(n).isEmpty());
        // The large icon falls back to the square launcher icon when no image is given.
        assertFalse(isPicture(n.getLargeIcon().getBitmap()));
    }

    @Test
    public void bigTextAndActionsFollowThePayload() {
        Notification n = post(payload("m", "Text", "bm", "Long text", "sac", "y"), 11);
        assertEquals("Long text", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // sac=y alone adds just Close.
        assertEquals(List.of("Close"), actionTitles(n));

        n = post(payload("sac", "y", "tsh", "Look at this", "d", "https://example.com/page"), 11);
        // Share follows from tsh and Open from d, in this order after Close.
        assertEquals(List.of("Close", "Share", "Open"), actionTitles(n));
        // d also becomes the data of the tap intent.
        assertEquals("https://example.com/page", target(n.contentIntent).getDataString());
    }

    @Test
    public void storeLinksAreBuiltByModeAndSkippedForThisOrAnInstalledApp() {
        String link = "market://details?id=com.some.game&ref=push";
        assertEquals("market://details?id=com.some.game", target(post(payload("d", link), 11).contentIntent).getDataString());
        assertEquals("amzn://apps/android?p=com.some.game", target(post(payload("d", link), 10).contentIntent).getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=com.some.game",
                target(post(payload("d", link), 0).contentIntent).getDataString());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.other.app";
        // The shadow package manager now reports com.other.app as installed.
        shadowOf(context.getPackageManager()).installPackage(installed);
        for (String d : new String[]{"https://play.google.com/store/apps/details?id=com.other.app",
                "market://details?id=" + context.getPackageName()}) {
            // Cleared first, so the null check proves this call posted nothing.
            manager.cancelAll();
            // A link to an installed app, or to this app itself, is skipped in either link form.
            assertEquals(ActiveImageHolder.STATUS_SKIPPED, new PushNotifier(context, payload("d", d), 11).show(context));
            assertNull(notifications.getNotification(7));
        }
    }

    @Test
    public void mapPayloadBuildsTheSameNotification() {
        Map<String, Object> data = new HashMap<>();
        data.put("n", "7");
        data.put("t", "Title");
        data.put("bm", "Long text");
        data.put("sac", "y");
        // shul gives Share as tsh does; with no d there is no Open.
        data.put("shul", "https://example.com/share");
        new PushNotifier(context, data, 11).show(context);
        Notification n = notifications.getNotification(7);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Long text", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(List.of("Close", "Share"), actionTitles(n));
    }

    /** The served picture is wider than high (the notification may shrink it); the launcher icon is square. */
    private static boolean isPicture(Bitmap bitmap) {
        return bitmap.getWidth() > bitmap.getHeight();
    }

    @Test
    public void imagesAreLoadedForTheIconAndBigPictureWithTheLauncherIconOnFailure() throws Exception {
        // Registers PicassoProvider so Picasso has a context. Clearing its static singleton stops
        // a Picasso made in an earlier test's Application from being reused.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        byte[] png;
        // A real asset, wider than it is high, serves as the picture.
        try (InputStream in = context.getAssets().open("puzzles/puzzle1_a.png")) {
            png = in.readAllBytes();
        }
        HttpServer server = TestSupport.loopbackServer();
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/picture.png");
            // Only /picture.png is served; any other path gets a 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            new PushNotifier(context, payload("i", TestSupport.url(server, "/picture.png")), 11).show(context);
            // The image is fetched off the main thread, so the notification appears only after the
            // looper has run.
            TestSupport.await(() -> notifications.getNotification(7) != null);
            assertTrue(isPicture(notifications.getNotification(7).getLargeIcon().getBitmap()));

            manager.cancelAll();
            new PushNotifier(context, payload("i", TestSupport.url(server, "/missing.png")), 11).show(context);
            TestSupport.await(() -> notifications.getNotification(7) != null);
            // A failed download still posts, with the launcher icon.
            assertFalse(isPicture(notifications.getNotification(7).getLargeIcon().getBitmap()));

            manager.cancelAll();
            new PushNotifier(context, payload("bi", TestSupport.url(server, "/picture.png"), "sac", "y"), 11).show(context);
            TestSupport.await(() -> notifications.getNotification(7) != null);
            Notification n = notifications.getNotification(7);
            // bi fills the big picture, and sac still adds Close.
            assertTrue(isPicture(n.extras.getParcelable(Notification.EXTRA_PICTURE)));
            assertEquals(List.of("Close"), actionTitles(n));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void actionsCloseShareAndOpen() throws Exception {
        Notification n = post(payload("sac", "y", "shul", "https://example.com/share", "d", "https://example.com/page"), 11);
        // With sac, shul and d the actions are Close, Share and Open, so index 1 is Share.
        n.actions[1].actionIntent.send();
        TestSupport.idle();
        // Share also cancels the notification.
        assertNull(notifications.getNotification(7));
        // getNextStartedActivity pops the queue, so each check sees only the start this action
        // caused.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/share", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", send.getType());

        n = post(payload("sac", "y", "d", "https://example.com/page"), 11);
        // Without a share link, index 1 is Open, which views the d URL.
        n.actions[1].actionIntent.send();
        TestSupport.idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/page", open.getDataString());

        n = post(payload("sac", "y"), 11);
        // Close cancels the notification and starts nothing.
        n.actions[0].actionIntent.send();
        TestSupport.idle();
        assertNull(notifications.getNotification(7));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
