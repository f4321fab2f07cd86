/*
 * Builds one adaptive AdMob banner sized to the full screen width and places it inside a given
 * LinearLayout. showBanner empties the layout, sets the layout's height from the ad size, then
 * creates, attaches and loads a new AdView kept in the adView field. pause, resume and destroy act
 * on that same field and do nothing once it is null. The context must be an Activity, because the
 * width lookup casts it.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.game.baby_find_the_difference_puzzles.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAd {

    Context context;
    private AdView adView;

    public  BannerAd(Context context){
            this.context = context;
    }
    /**
     * The width in dp is the pixel width divided by density, truncated to an int: a 1080 px screen
     * at density 2.625 gives 411 dp, which is passed on together with the context.
     */
    private AdSize getAdSize(Context context) {
        // Get device display width
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.a(context, adWidth);
    }

    /**
     * Empties the layout and drops any earlier banner, so repeated showBanner calls leave only one
     * AdView in it. A failure here is printed, and the new banner is still built.
     */
    private void clearAdView(View ll){
        try {
            ((ViewGroup) ll).removeAllViews();
            if (adView != null) {
                adView.setAdListener(null);
                adView.a();
                adView=null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void destroy(){
        if(adView != null) {
            adView.setAdListener(null);
            adView.a();
            adView=null;
        }
    }
    public void showBanner(LinearLayout ll){
        String adaptiveBanner = context.getString(R.string.admob_banner_id);
        // An id of 10 characters or fewer, an empty string resource included, skips the whole
        // banner and leaves the layout as it was.
        if(adaptiveBanner.length() > 10) {
            clearAdView(ll);

            int smartBannerHeightDp = 50;
            // Screens taller than 720 dp get the 90 dp fallback height, and all others get 50 dp.
            if(AppUtils.getScreenHeightDp(context)>720f){
                //tablet
                smartBannerHeightDp = 90;
            }

            // The fixed-height branch below runs only if getAdSize itself returns AdSize.m.
            AdSize adSize = getAdSize(context);

            // Any exception while sizing or colouring the layout is swallowed, so the banner is
            // still added. For example, a layout with no params yet fails at params.height.
            try {
                //set height of banner
                ViewGroup.LayoutParams params = ll.getLayoutParams();
                if(adSize == AdSize.m) {
                    //fixed height depending on screen size
                    params.height = AppUtils.dpToPx(smartBannerHeightDp);
                }else{
                    //height of the ad size itself
                    params.height = AppUtils.dpToPx(adSize.b());
                }
                //set background color
                ll.setBackgroundColor(ll.getResources().getColor(R.color.white));
            }catch(Exception ignored){

            }

            // A new AdView is made on each call, because clearAdView has already emptied the
            // field.
            adView = new AdView(context);
            adView.setAdSize(adSize);
            adView.setAdUnitId(adaptiveBanner);
            //add adview to linear layout
            ll.setGravity(Gravity.CENTER);
            ll.addView(adView);
            //Prepare banner ad request
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            //actually load the banner ad by sending ad request
            adView.loadAd(adRequestBuilder.d());
        }
    }

    /**
     * Does nothing before showBanner or after destroy, when adView is null; the same holds for
     * resume.
     */
    public void pause(){
        if(adView!=null) {
            adView.c();
        }
    }

    public void resume(){
        if(adView!=null) {
            adView.d();
        }
    }
}
