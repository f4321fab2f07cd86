package com.google.android.gms.ads.z;

/**
 * Stand-in for the ad network's reward item, which no registry serves.
 */
public class a {
    private final int amount;

    public a(int amount) {
        this.amount = amount;
    }

    /** The reward amount. */
    public int t() {
        return amount;
    }
}
