package com.game.baby_find_the_difference_puzzles.utils;

import android.content.Context;

import com.game.baby_find_the_difference_puzzles.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows an AdMob interstitial once every adFrequency calls to countAndShow, loading the next ad in
 * the background.
 */
public class InterstitialAdManager {
    private static volatile InterstitialAdManager instance = null;

    private Context context;

    private int adFrequency;
    private int counter;
    private InterstitialAd interstitialAd = null;

    private InterstitialAdManager(Context context) {
        this.context = context.getApplicationContext();
        try {
            // The frequency comes from a string resource. A value that is not a number falls back
            // to 4.
            adFrequency = Integer.valueOf(this.context.getString(R.string.fullscreenad_frequency));
        }catch(Exception e){
            adFrequency =  4;
        }
        // The counter starts full, so the first ad comes on call number adFrequency, for example
        // the fourth call when it is 4.
        counter = adFrequency;
    }

    public static InterstitialAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) {
                    instance = new InterstitialAdManager(context);
                }
            }
        }
        return instance;
    }

    private void prepareAd(Context ctx){
        interstitialAd = new InterstitialAd(ctx);
        interstitialAd.setAdUnitId(ctx.getString(R.string.admob_interstitial_id));
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void f() {
                //load the next interstitial
                requestAd(ctx);
            }
            @Override
            public void j() {
                super.j();
            }

            @Override
            public void k() {
            }

            @Override
            public void l() {
                super.l();
            }

            @Override
            public void m() {
                super.m();
            }
        });
    }
    private void requestAd(Context ctx){
        // A new InterstitialAd object is made on each request, and it replaces the previous one.
        prepareAd(ctx);

        AdRequest.Builder adRequest = new AdRequest.Builder();
        interstitialAd.loadAd(adRequest.d());
    }

    public void countAndShow(Context ctx){

        if (interstitialAd == null) {
            requestAd(ctx);
        }

        //when the count reaches zero, show the interstitial
        if (--counter <= 0) {
            //reset counter
            counter = adFrequency;

            showAd(ctx);
        }
    }
    /**
     * Show Ad, if Ad is not ready, return false.
     * @param ctx   context
     * @return  true if ad showing, otherwise false.
     */
    public boolean showAd(Context ctx){
        boolean result = false;
        if(interstitialAd != null && interstitialAd.b()){
            //ok, we have interstitial ad, show it
            interstitialAd.i();
            result = true;
        }
        // When no ad is loaded, a new request is made so the next showAd has a chance.
        if(! result) {
            onAdUnavailable(ctx);
            //pre request ad for next time
            requestAd(ctx);
        }
        return result;
    }

    /**
     * Override this to do something when Interstitial Ad is not ready.
     * @param ctx   context
     */
    public void onAdUnavailable(Context ctx){
        return;
    }
}
