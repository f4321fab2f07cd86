package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad network's banner size, which no registry serves. Sizes are in dp.
 */
public class AdSize {
    /** The fixed 320x50 banner. */
    public static final AdSize k = new AdSize(320, 50);
    /** The full-width banner whose height the caller picks for the screen. */
    public static final AdSize m = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An anchored banner as wide as the given width: 15% of it high, kept between 50 and 90. */
    public static AdSize a(Context context, int width) {
        return new AdSize(width, Math.max(50, Math.min(90, width * 15 / 100)));
    }

    /** Height in dp. */
    public int b() {
        return height;
    }
}
