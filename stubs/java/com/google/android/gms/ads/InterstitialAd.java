package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad network's interstitial, which no registry serves. There is no ad network
 * here, so loadAd never loads one; only a test's own markLoadedForTest call does.
 */
public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = false;
    }

    /** Whether an ad is loaded and can be shown. */
    public boolean b() {
        return loaded;
    }

    /** Shows the loaded ad, which closes at once here, and tells the listener. */
    public void i() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            // Only closing is reported; the real ad also reports opening.
            adListener.f();
        }
    }

    /** For tests only: an ad has loaded. */
    public void markLoadedForTest() {
        loaded = true;
    }
}
