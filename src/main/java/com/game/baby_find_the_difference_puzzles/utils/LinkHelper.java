/*
 * Builds store links from a package name and checks through PackageManager whether a package is on
 * the device. The three URL builders only join strings and never use their Context argument.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Store links for a package, and whether a package is installed.
 */
public class LinkHelper {
    private static volatile LinkHelper instance = null;

    public static LinkHelper getInstance() {
        if (instance == null) {
            synchronized (LinkHelper.class) {
                if (instance == null) {
                    instance = new LinkHelper();
                }
            }
        }
        return instance;
    }

    public boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and the
            // catch turns that into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The Play Store app's link. */
    public String getPlayStoreUrl(Context context, String packageName) {
        return "market://details?id=" + packageName;
    }

    /** The alternative store's app link. */
    public String getAltStoreUrl(Context context, String packageName) {
        return "amzn://apps/android?p=" + packageName;
    }

    /** The store's web page. */
    public String getDirectUrl(Context context, String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }
}
