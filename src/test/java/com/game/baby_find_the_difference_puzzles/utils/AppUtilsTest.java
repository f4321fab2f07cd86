/*
 * Robolectric tests of AppUtils' static helpers against a plain Activity, with singletons cleared
 * first. They cover the device info text, the more-apps link chosen from stored preferences,
 * opening store links only through the store package, network checks through the active network or
 * Wi-Fi, email checks and dp-to-pixel conversion. Shadows supply resolvable activities, network
 * state and screen density.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.game.baby_find_the_difference_puzzles.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the AppUtils helpers. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void deviceInfoNamesTheAppItsVersionAndTheDevice() {
        String info = AppUtils.getDeviceInfo(activity);
        assertTrue(info, info.startsWith("APP_NAME : Difference Puzzles\nAPP_PKG : " + activity.getPackageName() + "\n"));
        // These lines sit mid-text in this exact order; the version code and name have no spaces
        // around their colons, unlike the other fields.
        assertTrue(info, info.contains("OS_VERSION_SDK : 35\nAPP_VERSIONCODE:1\nVERSION_NAME:1.0\n"));
    }

    @Test
    public void moreAppLinkIsTheStoredOneOrTheStorePageOfTheStoreName() {
        String prefix = "https://play.google.com/store/apps/developer?id=";
        // With nothing stored, the argument is appended as it is.
        assertEquals(prefix + "com.studio.app", AppUtils.getMoreAppLink(activity, "com.studio.app"));
        activity.getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("STORE_NAME", "Kids & Co").commit();
        // A stored store name wins over the argument and is form-encoded: the spaces of "Kids &
        // Co" become + and the ampersand becomes %26.
        assertEquals(prefix + "Kids+%26+Co", AppUtils.getMoreAppLink(activity, "com.studio.app"));
        activity.getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("MORE_APP_LINK", "https://example.com/apps").commit();
        // A stored link is returned whole, and it wins even though a store name is still stored.
        assertEquals("https://example.com/apps", AppUtils.getMoreAppLink(activity, "com.studio.app"));
    }

    @Test
    public void playStoreLinksOpenOnlyInThePlayStoreApp() {
        String link = "market://details?id=com.some.game";
        // No activity resolves the link yet, so the call reports false and starts nothing.
        assertFalse(AppUtils.openInPlayStore(activity, link));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "StoreActivity";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        // Registering the store package for an ACTION_VIEW of this exact URI is what turns the
        // next call to true.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), store);
        assertTrue(AppUtils.openInPlayStore(activity, link));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", started.getComponent().getPackageName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void networkIsAvailableThroughTheActiveNetworkOrConnectedWifi() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Robolectric starts with a connected active network.
        assertTrue(AppUtils.isNetworkAvailable(activity));
        shadowOf(cm).setActiveNetworkInfo(null);
        wifi.setWifiEnabled(false);
        assertFalse(AppUtils.isNetworkAvailable(activity));
        wifi.setWifiEnabled(true);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Connected Wi-Fi is enough while the active network is still null.
        assertTrue(AppUtils.isNetworkAvailable(activity));
    }

    @Test
    public void emailsAreChecked() {
        assertTrue(AppUtils.isValidEmail("ann@example.com"));
        assertFalse(AppUtils.isValidEmail("ann@"));
        // Empty and null are refused without throwing.
        assertFalse(AppUtils.isValidEmail(""));
        assertFalse(AppUtils.isValidEmail(null));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dpAreTruncatedToPixelsAtTheScreenDensity() {
        // hdpi scales by 1.5, so 11 dp is 16.5 px, which is truncated to 16 rather than rounded to
        // 17.
        assertEquals(16, AppUtils.dpToPx(11));
    }
}
