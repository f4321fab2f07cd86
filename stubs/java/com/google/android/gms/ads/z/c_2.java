package com.google.android.gms.ads.z;

/**
 * Stand-in for the ad network's rewarded-ad callback, which no registry serves.
 */
public abstract class c_2 {
    /** The rewarded ad has closed. */
    public void a() {
    }

    /** The player has earned the reward. */
    public abstract void e(a item);
}
