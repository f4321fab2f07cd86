package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad network's banner view, which no registry serves. There is no ad network
 * here, so no banner ever fills: the view only takes its place in the layout and keeps its state.
 */
public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private AdRequest request;
    private boolean paused;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Takes the request; no ad network answers it. */
    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /** Destroys the banner: it leaves its layout and forgets its request. */
    public void a() {
        request = null;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** Pauses the banner. */
    public void c() {
        paused = true;
    }

    /** Resumes the banner. */
    public void d() {
        paused = false;
    }

    public boolean isPaused() {
        // The real banner view has no such getter; here it lets tests read the flag.
        return paused;
    }
}
