/*
 * Robolectric tests of the two ad helpers inside a real AppCompatActivity. BannerAd places one
 * AdView in a holder and passes pause, resume and destroy on to it. The InterstitialAdManager
 * singleton counts calls and swaps its interstitial. Singletons are cleared first, so the manager
 * is built against this test's Application.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.game.baby_find_the_difference_puzzles.TestSupport;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Job 14: the banner and the interstitial, through the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void bannerFillsItsHolderOnceAndFollowsPauseResumeAndDestroy() {
        LinearLayout holder = new LinearLayout(activity);
        FrameLayout parent = new FrameLayout(activity);
        // Without a parent the holder has no layout params; these start it at 10 px high, so the
        // height read back later is the banner's doing.
        parent.addView(holder, new FrameLayout.LayoutParams(100, 10));
        activity.setContentView(parent);
        BannerAd banner = new BannerAd(activity);
        banner.showBanner(holder);
        // A second call must not add another AdView.
        banner.showBanner(holder);
        assertEquals(1, holder.getChildCount());
        AdView adView = (AdView) holder.getChildAt(0);
        // A 320 dp wide screen gets a 50 dp anchored banner.
        assertEquals(AppUtils.dpToPx(50), holder.getLayoutParams().height);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) holder.getBackground()).getColor());

        banner.pause();
        assertTrue(adView.isPaused());
        banner.resume();
        assertFalse(adView.isPaused());
        banner.destroy();
        // Destroying also takes the AdView out of the holder.
        assertEquals(0, holder.getChildCount());
    }

    @Test
    public void interstitialShowsEveryThirdCallWhenLoadedAndAsksForAnotherOtherwise() {
        Context app = activity.getApplicationContext();
        InterstitialAdManager manager = InterstitialAdManager.getInstance(app);
        manager.countAndShow(app);
        InterstitialAd loaded = ReflectionHelpers.getField(manager, "interstitialAd");
        // After the first call the field holds an ad; marking it loaded lets the following calls
        // act on it.
        loaded.markLoadedForTest();
        manager.countAndShow(app);
        assertTrue(loaded.b());
        manager.countAndShow(app);
        // The third call flips b() back and puts a new InterstitialAd object in the field.
        assertFalse(loaded.b());
        InterstitialAd next = ReflectionHelpers.getField(manager, "interstitialAd");
        assertNotSame(loaded, next);

        manager.countAndShow(app);
        manager.countAndShow(app);
        // Calls four and five keep the same object and the sixth replaces it, so replacement
        // follows every third call.
        assertEquals(next, ReflectionHelpers.getField(manager, "interstitialAd"));
        manager.countAndShow(app);
        assertNotSame(next, ReflectionHelpers.getField(manager, "interstitialAd"));
    }
}
