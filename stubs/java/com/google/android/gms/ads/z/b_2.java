package com.google.android.gms.ads.z;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the ad network's rewarded ad, which no registry serves. There is no ad network
 * here, so b() never loads one; only a test's own markLoadedForTest call does.
 */
public class b_2 {
    private final Context context;
    private final String adUnitId;
    private a reward;

    public b_2(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    /** Asks for an ad; no ad network answers, so the load callback is never called. */
    public void b(AdRequest request, Object loadCallback) {
        reward = null;
    }

    /** Whether an ad is loaded and can be shown. */
    public boolean a() {
        return reward != null;
    }

    /** Shows the loaded ad: the player earns its reward, then it closes. */
    public void c(Activity activity, c_2 callback) {
        if (reward == null) {
            return;
        }
        a item = reward;
        reward = null;
        // Real ads reward only after watching; this one rewards at once.
        callback.e(item);
        callback.a();
    }

    /** For tests only: an ad with this reward has loaded. */
    public void markLoadedForTest(a reward) {
        this.reward = reward;
    }
}
