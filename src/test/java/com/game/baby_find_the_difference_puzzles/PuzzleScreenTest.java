/*
 * Robolectric tests that start the screen named by the app's launcher intent on a chosen puzzle
 * and play it through taps, clicks and touch gestures. They then check on-screen text, overlays,
 * played sounds, the interstitial counter and saved preferences. setUp resets shared singletons
 * and gives every MediaPlayer source default media info, so each test starts fresh. launch must
 * run before any helper that reads activity, left or right. Reflection reads private fields by
 * name, such as soundPool, counter and correctMarks, so renaming those fields breaks these tests.
 */
package com.game.baby_find_the_difference_puzzles;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.game.baby_find_the_difference_puzzles.data.PuzzleRepository;
import com.game.baby_find_the_difference_puzzles.model.Puzzle;
import com.game.baby_find_the_difference_puzzles.utils.ActiveImageHolder;
import com.game.baby_find_the_difference_puzzles.utils.InterstitialAdManager;
import com.game.baby_find_the_difference_puzzles.utils.PreferenceStore;
import com.game.baby_find_the_difference_puzzles.utils.SoundManager;
import com.game.baby_find_the_difference_puzzles.views.ZoomableImageView;
import com.github.jinatonic.confetti.ConfettiView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.z.a;
import com.google.android.gms.ads.z.b_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-10: the puzzle screen as the launcher opens it, played through taps on its pictures. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleScreenTest {
    private Context context;
    private FullScreenActivity activity;
    private ZoomableImageView left;
    private ZoomableImageView right;

    @Before
    public void setUp() {
        // Singletons live on across tests in the same JVM, so they are reset before each test.
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        // Robolectric's MediaPlayer needs media info for each data source it plays; this supplies
        // default info for any source, so background music can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @SuppressWarnings("unchecked")
    private void launch(int position) throws Exception {
        // Going through the launcher intent also checks which activity the manifest launches; the
        // cast below relies on it being FullScreenActivity, as the first test asserts.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launcher.putExtra("SELECTED_POSITION", position);
        Class<FullScreenActivity> cls = (Class<FullScreenActivity>) Class.forName(launcher.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and becoming visible.
        activity = Robolectric.buildActivity(cls, launcher).setup().get();
        // Runs pending main-looper work before the picture views are read.
        TestSupport.idle();
        left = activity.findViewById(R.id.imageView1);
        right = activity.findViewById(R.id.imageView2);
    }

    /** Taps a picture at a point given in the original picture's pixels (400x300). */
    private void tapPicture(ZoomableImageView view, float x, float y) {
        // Converts picture pixels to drawable pixels, then maps them through the image matrix to
        // view coordinates. For example, a drawable 800 wide gives a scale of 2, so (100, 80)
        // becomes (200, 160) before mapping. The same scale is used for y.
        float scale = view.getDrawable().getIntrinsicWidth() / 400f;
        float[] p = {x * scale, y * scale};
        view.getImageMatrix().mapPoints(p);
        TestSupport.tap(view, p[0], p[1]);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean played(int rawId) {
        // Reads SoundManager's private soundPool field so the shadow can report which raw
        // resources were played.
        SoundPool pool = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
        return shadowOf(pool).wasResourcePlayed(rawId);
    }

    private int interstitialCounter() {
        // Reads the interstitial manager's private counter; tests compare it before and after an
        // action.
        return ReflectionHelpers.getField(InterstitialAdManager.getInstance(context), "counter");
    }

    private View overlay(int id) {
        return activity.findViewById(id);
    }

    private void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling after the click lets the dialog's action and anything it posts run before the
        // test checks.
        TestSupport.idle();
    }

    private void later(long ms) {
        // Advances the main looper's clock by ms, running delayed posts that fall due in that
        // time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startsFromLauncherIntentOnPuzzleOne() throws Exception {
        launch(0);
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertEquals(FullScreenActivity.class, activity.getClass());
        // The SELECTED_POSITION extra of 0 is stored in the shared position.
        assertEquals(Integer.valueOf(0), ActiveImageHolder.position);
        assertNotNull(left.getDrawable());
        assertNotNull(right.getDrawable());
        // Puzzle 1 shows three differences, and hints and lives both start at 3.
        assertEquals("0/3", text(R.id.statusViewButton));
        assertEquals("3", text(R.id.buttonHintText));
        assertEquals("3", text(R.id.buttonLifeText));
        MediaPlayer bgm = ReflectionHelpers.getField(SoundManager.getInstance(), "bgmPlayer");
        assertTrue(bgm.isPlaying());
        System.out.println("Puzzle " + (ActiveImageHolder.position + 1) + " open: " + text(R.id.statusViewButton) + " found, "
                + text(R.id.buttonHintText) + " hints, " + text(R.id.buttonLifeText) + " lives");
    }

    @Test
    public void findingADifferenceInEitherPictureMarksBothAndCounts() throws Exception {
        launch(0);
        // In these tests, (100, 80), (300, 80) and (200, 220) are puzzle 1's three differences.
        tapPicture(left, 100, 80);
        assertEquals("1/3", text(R.id.statusViewButton));
        assertTrue(played(R.raw.found));
        tapPicture(right, 300, 80);
        assertEquals("2/3", text(R.id.statusViewButton));
        List<?> leftMarks = ReflectionHelpers.getField(left, "correctMarks");
        // Both pictures hold the same list object, so a difference found in either one is marked
        // on both.
        assertSame(leftMarks, ReflectionHelpers.getField(right, "correctMarks"));
        assertEquals(2, leftMarks.size());
        // A difference already found is neither counted again nor a wrong tap.
        tapPicture(left, 100, 80);
        assertEquals("2/3", text(R.id.statusViewButton));
        assertEquals("3", text(R.id.buttonLifeText));
    }

    @Test
    public void wrongTapsCostLivesAndAtZeroPauseTheGame() throws Exception {
        launch(0);
        // (20, 280) and the other corner taps below hit no difference, so each one costs a life.
        tapPicture(left, 20, 280);
        assertEquals("2", text(R.id.buttonLifeText));
        assertTrue(played(R.raw.wrong));
        // A wrong tap vibrates the device for 300 ms.
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(View.GONE, overlay(R.id.shadowPauseView).getVisibility());
        tapPicture(right, 20, 280);
        tapPicture(left, 380, 280);
        // Lives are shared by both pictures: one wrong tap on each of three taps takes them from 3
        // to 0.
        assertEquals("0", text(R.id.buttonLifeText));
        View pause = overlay(R.id.shadowPauseView);
        assertEquals(View.VISIBLE, pause.getVisibility());
        // The menu starts hidden and is shown after a delay, which later(1000) passes.
        assertEquals(View.INVISIBLE, pause.findViewById(R.id.menuHolder).getVisibility());
        assertTrue(((ViewGroup) pause.findViewById(R.id.adHolder)).getChildAt(0) instanceof AdView);
        assertTrue(played(R.raw.level_fail));
        later(1000);
        assertEquals(View.VISIBLE, pause.findViewById(R.id.menuHolder).getVisibility());
    }

    @Test
    public void continuingAfterLosingGivesThreeLivesAndCountsTowardsTheInterstitial() throws Exception {
        launch(0);
        for (int i = 0; i < 3; i++) tapPicture(left, 20, 280);
        // The counter is read after the loss, so only the continue click changes it.
        int before = interstitialCounter();
        activity.findViewById(R.id.continueImageButton).performClick();
        assertEquals("3", text(R.id.buttonLifeText));
        assertEquals(View.GONE, overlay(R.id.shadowPauseView).getVisibility());
        // Continue lowers the counter by one.
        assertEquals(before - 1, interstitialCounter());
        tapPicture(left, 20, 280);
        assertEquals("2", text(R.id.buttonLifeText));
    }

    @Test
    public void hintsMarkDifferencesThenOfferARewardedAd() throws Exception {
        launch(0);
        View hint = activity.findViewById(R.id.buttonHint);
        hint.performClick();
        // A hint marks a difference as found, so the found count goes up as well as the hints
        // going down.
        assertEquals("1/3", text(R.id.statusViewButton));
        assertEquals("2", text(R.id.buttonHintText));
        hint.performClick();
        hint.performClick();
        assertEquals("3/3", text(R.id.statusViewButton));
        // Once no hints are left, the label switches to the ad text.
        assertEquals(activity.getString(R.string.ad_txt), text(R.id.buttonHintText));

        hint.performClick();
        // Accepting the offer while no ad is ready shows the no_ad toast.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.no_ad), ShadowToast.getTextOfLatestToast());

        b_2 rewarded = ReflectionHelpers.getField(activity, "rewardedAd");
        // markLoadedForTest is called on the activity's private rewardedAd field with a(2); after
        // that, the same accept leaves the hint count at 2, sets the tag to "hint" and plays
        // ka_ching.
        rewarded.markLoadedForTest(new a(2));
        hint.performClick();
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("2", text(R.id.buttonHintText));
        assertEquals("hint", hint.getTag());
        assertTrue(played(R.raw.ka_ching));
    }

    @Test
    public void zoomButtonPinchAndPanMoveBothPictures() throws Exception {
        launch(0);
        activity.findViewById(R.id.buttonZoom).performClick();
        // The zoom button puts both pictures at scale 2.
        assertEquals(2f, left.getCurrentScale(), 0.001f);
        assertEquals(2f, right.getCurrentScale(), 0.001f);

        float[] before = new float[9];
        left.getImageMatrix().getValues(before);
        long t = SystemClock.uptimeMillis();
        // A one-finger drag of 20 px right and 20 px down, starting from the view's centre.
        float cx = left.getWidth() / 2f, cy = left.getHeight() / 2f;
        left.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, cx + 20, cy + 20, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, cx + 20, cy + 20, 0));
        float[] after = new float[9];
        left.getImageMatrix().getValues(after);
        float[] mirrored = new float[9];
        right.getImageMatrix().getValues(mirrored);
        // Index 2 of Android's 3x3 matrix values is the x translation, so the drag moved it by 20
        // and the right picture was given the same value.
        assertEquals(before[2] + 20, after[2], 0.01f);
        assertEquals(after[2], mirrored[2], 0.01f);

        // A second press of the zoom button returns both pictures to scale 1.
        activity.findViewById(R.id.buttonZoom).performClick();
        assertEquals(1f, left.getCurrentScale(), 0.001f);
        assertEquals(1f, right.getCurrentScale(), 0.001f);

        // Pinches from half-span 90 to 150, that is fingers 180 px apart moving to 300 px apart,
        // which zooms in.
        pinch(cx, cy, 90, 150);
        assertTrue(left.getCurrentScale() > 1f);
        assertEquals(left.getCurrentScale(), right.getCurrentScale(), 0.001f);
    }

    /** Two fingers about (cx, cy) moving from one half-span to another. */
    private void pinch(float cx, float cy, float fromHalfSpan, float toHalfSpan) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        // One half-span per event (down, second finger down, move, move, second finger up), giving
        // 90, 90, 120, 150, 150 for the call above.
        float[] spans = {fromHalfSpan, fromHalfSpan, (fromHalfSpan + toHalfSpan) / 2, toHalfSpan, toHalfSpan};
        // Pointer index 1 is shifted into the action's upper bits so the down and up events belong
        // to the second finger.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int i = 0; i < actions.length; i++) {
            // The first event carries one pointer, and every later event carries two.
            int count = i == 0 ? 1 : 2;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
            for (int p = 0; p < count; p++) {
                coords[p] = new MotionEvent.PointerCoords();
                // Places the fingers on one horizontal line, one each side of (cx, cy) at the same
                // distance.
                coords[p].x = cx + (p == 0 ? -spans[i] : spans[i]);
                coords[p].y = cy;
            }
            left.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        TestSupport.idle();
    }

    @Test
    public void soundSettingIsKeptAcrossStarts() throws Exception {
        launch(0);
        View volume = activity.findViewById(R.id.buttonVolume);
        volume.performClick();
        // The "off" tag and a null bgmPlayer show that the music player was released, not just
        // paused.
        assertEquals("off", volume.getTag());
        MediaPlayer bgm = ReflectionHelpers.getField(SoundManager.getInstance(), "bgmPlayer");
        assertNull(bgm);
        // A fresh launch still shows "off", so the setting was saved and not only held in memory.
        launch(0);
        assertEquals("off", activity.findViewById(R.id.buttonVolume).getTag());
        activity.findViewById(R.id.buttonVolume).performClick();
        // Clicking again turns sound back on and stores SOUND_ENABLED as true.
        assertTrue(PreferenceStore.getInstance(context).getBoolean("SOUND_ENABLED", false));
    }

    @Test
    public void winningSavesThePuzzleShowsTheWinScreenAndAsksForAReview() throws Exception {
        // The win below raises this count to 6, and reviewManager, which is null before the win,
        // is set afterwards.
        PreferenceStore.getInstance(context).putInt("SOLVED_LEVEL_COUNT", 5);
        launch(0);
        tapPicture(left, 100, 80);
        tapPicture(left, 300, 80);
        assertNull(ReflectionHelpers.getField(activity, "reviewManager"));
        List<View> added = new ArrayList<>();
        ((ViewGroup) activity.findViewById(R.id.container)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        tapPicture(left, 200, 220);
        View win = overlay(R.id.shadowWinView);
        assertEquals(View.VISIBLE, win.getVisibility());
        assertTrue(((ViewGroup) win.findViewById(R.id.adHolder)).getChildAt(0) instanceof AdView);
        assertTrue(played(R.raw.level_win));
        later(250);
        // At 250 ms there is no confetti yet and the next button is still hidden; by 1250 ms both
        // have appeared.
        assertTrue(added.isEmpty());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nextImageButton).getVisibility());
        later(1000);
        assertTrue(added.get(0) instanceof ConfettiView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nextImageButton).getVisibility());
        assertEquals(6, PreferenceStore.getInstance(context).getInt("SOLVED_LEVEL_COUNT", 0));
        assertNotNull(ReflectionHelpers.getField(activity, "reviewManager"));

        // After a restart the puzzle list is read again, with puzzle 1 completed.
        ReflectionHelpers.setStaticField(PuzzleRepository.class, "instance", null);
        // Clearing the instance made getPuzzles read the asset again, so completed comes from
        // preferences: puzzle 1 was saved as completed and puzzle 2 was not.
        assertEquals(1L, PuzzleRepository.getInstance().getPuzzles(context).get(0).completed);
        assertEquals(0L, PuzzleRepository.getInstance().getPuzzles(context).get(1).completed);
    }

    @Test
    public void nextAndSkipMoveOnUntilTheGameIsComplete() throws Exception {
        launch(0);
        tapPicture(left, 100, 80);
        tapPicture(left, 300, 80);
        tapPicture(left, 200, 220);
        later(1000);
        int before = interstitialCounter();
        // Next moves to position 1 and lowers the interstitial counter by one.
        activity.findViewById(R.id.nextImageButton).performClick();
        TestSupport.idle();
        assertEquals(Integer.valueOf(1), ActiveImageHolder.position);
        // Puzzle 2 shows two differences.
        assertEquals("0/2", text(R.id.statusViewButton));
        assertEquals(View.GONE, overlay(R.id.shadowWinView).getVisibility());
        assertEquals(before - 1, interstitialCounter());

        // The last puzzle: skip brings the game-complete dialog, whose OK closes the screen.
        activity.findViewById(R.id.skipNextImageButton).performClick();
        TestSupport.idle();
        assertEquals(Integer.valueOf(1), ActiveImageHolder.position);
        // A skip on the last puzzle leaves both the position and the counter as they were.
        assertEquals(before - 1, interstitialCounter());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        List<Object> pulses = new ArrayList<>();
        // The observer is added before OK is clicked, so it catches the pulse sent when the screen
        // closes.
        StateNotifier.getInstance().addObserver((o, arg) -> pulses.add(arg));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Exactly one pulse is sent, with the value true.
        assertEquals(List.of(true), pulses);
        // StateNotifier is a process-wide singleton, so the observer is removed to keep it from
        // receiving later tests' pulses.
        StateNotifier.getInstance().deleteObservers();
    }

    @Test
    public void aPictureThatCannotBeDecodedShowsTheErrorAndClosesTheScreen() throws Exception {
        List<Puzzle> puzzles = PuzzleRepository.getInstance().getPuzzles(context);
        // The screen uses the same cached list, so replacing entry 0 makes launch(0) try to load a
        // picture that does not exist.
        puzzles.set(0, new Puzzle(99, "puzzles/missing.png", "puzzles/puzzle1_b.png", new float[][]{{1, 1, 1}}));
        launch(0);
        // The error dialog is showing, and the screen stays open until OK is clicked.
        assertFalse(activity.isFinishing());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        // Cleared so the next launch does not start with the previous screen's position.
        ActiveImageHolder.position = null;
        launch(1);
        assertEquals("0/2", text(R.id.statusViewButton));
        // Back closes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
