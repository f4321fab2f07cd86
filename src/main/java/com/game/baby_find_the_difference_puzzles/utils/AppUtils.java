/*
 * Helpers for the game screens: loading asset images shrunk toward a requested size, building a
 * device and app summary text, reading device traits (brand, model, carrier, OS version, time
 * zone) as underscore-joined tokens cached in static fields, checking connectivity, and opening
 * store links. Image loading runs loadAssetImage, then calculateInSampleSize for the decode step,
 * then scaleBitmap for the final fit. The device token getters share one pattern: return the
 * cached value if non-empty, otherwise read it, replace each run of disallowed characters with one
 * underscore, and store it.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.pm.PackageInfoCompat;

import com.game.baby_find_the_difference_puzzles.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.TimeZone;

public class AppUtils {
    /**
     * Result of loadAssetImage: the asset's size as stored next to the size of the bitmap actually
     * returned.
     */
    public static class DecodedImage {
        public Bitmap bitmap;     // decoded bitmap
        public int originalWidth;  //original width
        public int originalHeight; //original height

        /**
         * Final bitmap size after subsampling and any scaling; differs from
         * originalWidth/originalHeight whenever the image was reduced.
         */
        public int width;
        public int height;
    }

    /**
     * Process-wide caches for the device token getters; null or empty means not read yet.
     */
    @Nullable
    private static String brand;
    @Nullable
    private static String carrier;
    @Nullable
    private static String osVersion;
    @Nullable
    private static String model;
    @Nullable
    private static String timezone;

    /**
     * Picks the largest power-of-two decode step that keeps both halved sides at or above the
     * request. Example: 2000x1000 with request 300x200 gives half sides 1000 and 500; step 2 gives
     * 500 and 250, still large enough, so step becomes 4; then 125 < 200 stops the loop, returning
     * 4.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of the image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the request keeps step 1, so it is never subsampled.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    @Nullable
    public static AppUtils.DecodedImage loadAssetImage(@NonNull Context context, @NonNull String assetPath, int reqWidth, int reqHeight) {
        InputStream is = null;
        try {
            AppUtils.DecodedImage di = new AppUtils.DecodedImage();
            is = context.getAssets().open(assetPath);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the dimensions, so no pixel memory is used before the step
            // size is known.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            di.originalWidth = options.outWidth;
            di.originalHeight = options.outHeight;

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // Rewinds the asset stream so the full decode starts from the first byte; without it
            // the second decode would begin where the bounds pass stopped.
            is.reset();
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            if (bitmap == null) {
                return null;
            }
            // Subsampling only halves, so the decoded bitmap can still be larger than requested;
            // this pass fits it further.
            if (reqHeight < bitmap.getHeight() || reqWidth < bitmap.getWidth()) {
                bitmap = scaleBitmap(bitmap, reqWidth, reqHeight);
            }
            di.width = bitmap.getWidth();
            di.height = bitmap.getHeight();

            di.bitmap = bitmap;
            return di;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Keeps the bitmap's aspect ratio and fixes one side from the request: if the request is wider
     * than tall, height stays and width follows. Example: a 500x250 bitmap with request 300x200
     * gives ratio 2.0 and 400x200; with request 200x300, height becomes 200/2.0 = 100, giving
     * 200x100. A zero or negative request returns the bitmap unchanged.
     */
    private static Bitmap scaleBitmap(@NonNull Bitmap bitmap, int reqWidth, int reqHeight) {
        if (reqHeight > 0 && reqWidth > 0) {
            float imageRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            if ((float) reqWidth / reqHeight > 1) {
                reqWidth = (int) (reqHeight * imageRatio);
            } else {
                reqHeight = (int) (reqWidth / imageRatio);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
        }
        return bitmap;
    }

    /**
     * Uses the system density rather than a context's; the result is truncated, e.g. 15 dp at
     * density 1.5 gives 22.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    @NonNull
    public static String buildDeviceInfo(@NonNull Context context, @NonNull String newLine) {
        StringBuilder sb = new StringBuilder();
        sb.append("APP_NAME : ").append(getAppName(context)).append(newLine);
        sb.append("APP_PKG : ").append(context.getApplicationContext().getPackageName()).append(newLine);
        sb.append("DEVICE_BRAND : ").append(Build.BRAND).append(newLine);
        sb.append("DEVICE_MODEL : ").append(Build.MODEL).append(newLine);
        sb.append("DEVICE_TIMEZONE : ").append(getTimezone()).append(newLine);
        sb.append("OS_VERSION : ").append(Build.VERSION.RELEASE).append(newLine);
        sb.append("OS_VERSION_SDK : ").append(Build.VERSION.SDK_INT);

        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);

            // The separator is added here rather than after the SDK line, so a failed lookup
            // leaves no dangling separator.
            sb.append(newLine).append("APP_VERSIONCODE:").append(PackageInfoCompat.getLongVersionCode(packageInfo)).append(newLine);
            sb.append("VERSION_NAME:").append(packageInfo.versionName).append(newLine);
            sb.append("FIRST_INSTALL:").append(packageInfo.firstInstallTime).append(newLine);
            sb.append("LAST_UPDATE:").append(packageInfo.lastUpdateTime);
        } catch (Exception ignored) {
        }

        return sb.toString();
    }

    @NonNull
    public static String getDeviceInfo(@NonNull Context context) {
        return buildDeviceInfo(context, "\n");
    }

    @NonNull
    public static String getAppName(@NonNull Context context) {
        return context.getApplicationContext().getResources().getString(R.string.app_name);
    }

    @NonNull
    public static String getMoreAppLink(@NonNull Activity activity, @NonNull String packageName) {
        try {
            // Passes the store link prefix joined with the URL-encoded STORE_NAME value (itself
            // read with packageName as its second argument) as the second argument when reading
            // MORE_APP_LINK. URL encoding turns a space into a plus sign, e.g. "My Apps" becomes
            // "My+Apps".
            return PreferenceStore.getInstance(activity).getString("MORE_APP_LINK", activity.getResources().getString(R.string.store_link_prefix) + URLEncoder.encode(PreferenceStore.getInstance(activity).getString("STORE_NAME", packageName), "UTF-8"));
        } catch (Exception e) {
            // If encoding throws, only spaces are escaped, as %20, e.g. "My Apps" becomes
            // "My%20Apps".
            return PreferenceStore.getInstance(activity).getString("MORE_APP_LINK", activity.getResources().getString(R.string.store_link_prefix) + PreferenceStore.getInstance(activity).getString("STORE_NAME", packageName).replace(" ", "%20"));
        }
    }

    @NonNull
    public static String getBrand() {
        if (brand != null && brand.length() > 0) {
            return brand;
        } else {
            brand = "nobrand";
        }
        brand = Build.BRAND;
        // Example: "Sony Ericsson" becomes "Sony_Ericsson"; runs of several such characters
        // collapse to one underscore.
        brand = brand.replaceAll("[^a-zA-Z0-9]+", "_");
        return brand;
    }

    @NonNull
    public static String getCarrier(@NonNull Context context) {
        boolean hasCarrier = true;
        if (carrier != null && carrier.length() > 0) {
            return carrier;
        } else {
            // The placeholder is non-empty, so if it is what gets stored it is returned from the
            // cache on later calls.
            carrier = "nocarrier";
        }
        try {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telMgr != null) {
                carrier = telMgr.getNetworkOperatorName();
                // An empty operator name, as when there is no SIM or signal, is reported as
                // nocarrier instead of an empty token.
                if (carrier == null || carrier.length() <= 0) {
                    hasCarrier = false;
                }
                if (hasCarrier) {
                    carrier = carrier.replaceAll("[^a-zA-Z0-9]+", "_");
                } else {
                    carrier = "nocarrier";
                }
            }
        } catch (Exception ignored) {
        }
        return carrier;
    }

    public static float getScreenHeightDp(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 1920 pixels at density 3.0 gives 640 dp.
        return metrics.heightPixels / metrics.density;
    }

    @NonNull
    public static String getOsVersion() {
        if (osVersion != null && osVersion.length() > 0) {
            return osVersion;
        } else {
            osVersion = "0.0";
        }
        osVersion = Build.VERSION.RELEASE;
        // Dots are kept so releases stay readable, e.g. "8.1.0" is unchanged.
        osVersion = osVersion.replaceAll("[^.a-zA-Z0-9]+", "_");
        return osVersion;
    }

    @NonNull
    public static String getModel() {
        if (model != null && model.length() > 0) {
            return model;
        } else {
            model = "nomodel";
        }
        model = Build.MODEL;
        model = model.replaceAll("[^a-zA-Z0-9]+", "_");
        return model;
    }
    
    @NonNull
    public static String getTimezone() {
        if (timezone != null && timezone.length() > 0) {
            return timezone;
        } else {
            timezone = "notimezone";
        }
        try {
            timezone = TimeZone.getDefault().getID();
            // Example: "America/New_York" becomes "America_New_York".
            timezone = timezone.replaceAll("[^a-zA-Z0-9]+", "_");
        } catch (Exception e) {
        }
        return timezone;
    }
    /**
     * Returns true if the active network reports connected, else falls back to checking that Wi-Fi
     * is enabled and its network info state is CONNECTED. Any exception is logged and the result
     * is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isNwAvailable = false;
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    isNwAvailable = true;
                }
            }
            if (isNwAvailable)
                return true;

            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            final NetworkInfo.State wifi = wifiInfo.getState();
            if (wm.isWifiEnabled() && wifi.toString().equalsIgnoreCase("CONNECTED")) return true;
        } catch (Exception e) {
            Log.e("Network Avail Error", e.getMessage());
        }
        return isNwAvailable;
    }

    public static boolean isSystemApp(@NonNull ApplicationInfo applicationInfo) {
        // Tests the system bit in the flags mask; any other flags set alongside it do not affect
        // the result.
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    public static boolean openMoreKidsApp(@NonNull Context context, @NonNull String moreKidsApp) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        // The value passed in is replaced by the stored MORE_KIDS_APP value before use; a dialog
        // is shown only when that stored value is non-empty.
        moreKidsApp = preferenceStore.getString("MORE_KIDS_APP");
        if (moreKidsApp.length() > 0) {
            DialogHelper.showHtmlDialog(context, moreKidsApp);
            return true;
        }
        return false;
    }
    /**
     * Opens the link only through an activity from the package com.android.vending; returns false
     * without starting anything if none can handle the intent.
     */
    public static boolean openInPlayStore(@NonNull Context context, @NonNull String playStoreLink) {
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreLink));
        boolean found = false;

        // find all applications able to handle our marketIntent
        final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(marketIntent, 0);
        for (ResolveInfo otherApp : otherApps) {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {

                final ActivityInfo otherAppActivity = otherApp.activityInfo;
                // Pinning the component keeps other apps that accept the same link from handling
                // it.
                final ComponentName componentName = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
                // make sure it does NOT open in the stack of your activity
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // task reparenting if needed
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                marketIntent.setComponent(componentName);
                context.startActivity(marketIntent);
                found = true;
                break;
            }
        }
        return found;
    }
}
