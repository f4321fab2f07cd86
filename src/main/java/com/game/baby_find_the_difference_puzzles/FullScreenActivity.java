/*
 * Runs one level of the spot-the-difference game: two zoomable images of the current puzzle shown
 * together, plus a found counter, hints, lives, sound and zoom toggles, and overlays for a lost or
 * won level. onCreate wires the views and listeners, then waits for the first layout pass so
 * loadLevel can decode both assets at the measured view size. The solved callback registered on
 * the left image drives all scoring, sounds, win and fail handling. The puzzle index lives in the
 * shared ActiveImageHolder.position, which the skip and next buttons advance in place so the next
 * puzzle loads inside the same activity. lastHints, lastLives and lastFoundCount are snapshots
 * compared with the puzzle's live counters to tell what changed since the previous callback.
 */
package com.game.baby_find_the_difference_puzzles;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.game.baby_find_the_difference_puzzles.data.PuzzleRepository;
import com.game.baby_find_the_difference_puzzles.model.Puzzle;
import com.game.baby_find_the_difference_puzzles.utils.ActiveImageHolder;
import com.game.baby_find_the_difference_puzzles.utils.AppUtils;
import com.game.baby_find_the_difference_puzzles.utils.InterstitialAdManager;
import com.game.baby_find_the_difference_puzzles.utils.OnDoneListener;
import com.game.baby_find_the_difference_puzzles.utils.PreferenceStore;
import com.game.baby_find_the_difference_puzzles.utils.SoundManager;
import com.game.baby_find_the_difference_puzzles.views.ZoomableImageView;
import com.github.jinatonic.confetti.CommonConfetti;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Locale;

public class FullScreenActivity extends AppCompatActivity {

    private Puzzle puzzle;
    private ZoomableImageView leftImage;
    private ZoomableImageView rightImage;
    private AppCompatTextView volumeButton;
    private AppCompatTextView zoomButton;
    private AppCompatTextView hintButton;
    private AppCompatTextView hintButtonText;
    private AppCompatTextView lifeButtonText;
    private AppCompatButton statusButton;

    private View pauseShadowView;
    private AppCompatImageButton skipButton;
    private AppCompatImageButton continueButton;
    private AppCompatImageButton nextButton;
    private View winView;
    protected ViewGroup container;
    protected int[] confettiColors;

    /**
     * Snapshots of the puzzle's counters taken at level load and after each callback; a difference
     * of exactly one against the live value marks a single find or a single lost life.
     */
    private int lastHints;
    private int lastLives;
    private int lastFoundCount;
    private Handler handler;
    /**
     * Zero until the first global layout pass measures leftImage; loadLevel is only reached after
     * that pass, so decoding never sees these initial zeros.
     */
    private volatile int viewWidth, viewHeight;
    private AdView bannerAd;
    private com.google.android.gms.ads.z.b_2 rewardedAd;

    private ReviewInfo reviewInfo;
    private ReviewManager reviewManager;

    /**
     * Vibrates for 300 ms on KITKAT and later; on older versions a lost life has sound only.
     */
    private void vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            v.vibrate(300);
        }
    }

    /**
     * Clears the holder and drops any previous banner first, so bannerAd only ever refers to the
     * one AdView currently attached. The new view is centred in the holder and given the unit id
     * from resources before the request is sent.
     */
    private void loadBannerAd(LinearLayout viewHolder) {
        destroyBanner(viewHolder);
        AdSize adSize = AdSize.k;
        bannerAd = new AdView(this);
        bannerAd.setAdSize(adSize);
        bannerAd.setAdUnitId(getString(R.string.admob_banner_id));
        viewHolder.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        viewHolder.addView(bannerAd);
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        bannerAd.loadAd(adBuilder.d());
    }

    /**
     * Runs only while both review fields are null, so at most one review request is started per
     * activity. The result arrives asynchronously and is kept only when the task succeeded;
     * otherwise reviewInfo stays null.
     */
    private void requestReview() {
        if (reviewManager == null && reviewInfo == null) {
            reviewManager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    reviewInfo = task.getResult();
                }
            });
        }
    }

    /**
     * Launches only when a ReviewInfo is already stored and the REVIEW_PROCESSED key is absent.
     * The key is written when the flow completes, whatever its outcome, so the review is launched
     * at most once across sessions. Because the win handler calls this before requestReview, the
     * first eligible win only requests the info and a later win launches it.
     */
    private void launchReview() {
        if (reviewManager != null && reviewInfo != null && !PreferenceStore.getInstance(this).contains("REVIEW_PROCESSED")) {
            Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task -> PreferenceStore.getInstance(this).putBoolean("REVIEW_PROCESSED", true));
        }
    }

    /**
     * Any exception from the cast or the teardown is printed and swallowed, so a banner problem
     * never interrupts the win or fail flow that calls this.
     */
    private void destroyBanner(View bannerHolder) {
        try {
            ((ViewGroup) bannerHolder).removeAllViews();
            if (bannerAd != null) {
                bannerAd.setAdListener(null);
                bannerAd.a();
                bannerAd = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prepares both image views for the current puzzle and then decodes its two assets at the
     * measured size. Must run after viewWidth and viewHeight are set, and is called again for each
     * later puzzle without re-measuring.
     */
    private void loadLevel() {

        leftImage.reset();
        leftImage.setLevel(puzzle);

        // Each view is registered as the other's update listener, linking the left and right
        // images to each other.
        leftImage.setViewUpdateListener(rightImage);

        rightImage.reset();
        rightImage.setLevel(puzzle);

        rightImage.setViewUpdateListener(leftImage);

        // Both assets are decoded against the same width and height taken from leftImage; the
        // right view is assumed to share that size.
        AppUtils.DecodedImage imageOne = AppUtils.loadAssetImage(this, puzzle.getImagePath(), viewWidth, viewHeight);
        AppUtils.DecodedImage imageTwo = AppUtils.loadAssetImage(this, puzzle.getSecondImagePath(), viewWidth, viewHeight);

        // Proceeds only when both decodes returned a bitmap; if either one failed, the else branch
        // shows an error dialog whose OK button finishes the activity.
        if (imageOne != null && imageTwo != null && imageOne.bitmap != null && imageTwo.bitmap != null) {
            leftImage.setBitmap(imageOne.bitmap);
            rightImage.setBitmap(imageTwo.bitmap);
            // Difference positions are mapped from the first image's original size to its decoded
            // size; the second image's dimensions are not consulted.
            puzzle.loadPositions(imageOne.originalWidth,
                    imageOne.originalHeight,
                    imageOne.width,
                    imageOne.height,
                    new OnDoneListener() {
                        @Override
                        public void onDone() {
                            // Runs once positions are ready: snapshots restart from the puzzle's
                            // values and both button tags return to their start states. For a
                            // puzzle with 7 differences the status reads "0/7".
                            lastHints = puzzle.hints;
                            lastLives = puzzle.lives;
                            lastFoundCount = 0;
                            hintButton.setTag("hint");
                            zoomButton.setTag("in");
                            statusButton.setText(String.format(Locale.US, "%d/%d", 0, puzzle.totalDiffs));
                            hintButtonText.setText(String.format(Locale.US, "%d", puzzle.hints));
                            lifeButtonText.setText(String.format(Locale.US, "%d", puzzle.lives));

                        }
                    });
        } else {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FullScreenActivity.this);

            alertDialogBuilder.setTitle(getString(R.string.wrong_title));
            alertDialogBuilder.setMessage(getString(R.string.wrong_msg));

            alertDialogBuilder.setPositiveButton(getString(R.string.ok_txt), (dialog, which) -> finish());

            alertDialogBuilder.show();
        }
    }

    /**
     * Builds a new object for the given unit id and calls b with a freshly built request before
     * returning it; callers replace the rewardedAd field with the result.
     */
    public com.google.android.gms.ads.z.b_2 createRewardedAd(String adUnitId) {
        com.google.android.gms.ads.z.b_2 rewardedAd = new com.google.android.gms.ads.z.b_2(this,
                adUnitId);
        rewardedAd.b(new AdRequest.Builder().d(), null);
        return rewardedAd;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The same pulseState(true) call is made when the player confirms the game-complete
        // dialog, so both ways out of this screen signal the notifier.
        StateNotifier.getInstance().pulseState(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        // Created at start so the hint dialog already has an object to check on the first tap.
        rewardedAd = createRewardedAd(getString(R.string.admob_rewarded_ad_id));

        handler = new Handler();

        viewWidth = 0;
        viewHeight = 0;

        // The intent extra is read only when ActiveImageHolder.position is null; an existing value
        // is used as it stands, and a missing extra gives index 0.
        if (ActiveImageHolder.position == null) {
            ActiveImageHolder.position = getIntent().getIntExtra("SELECTED_POSITION", 0);
        }

        puzzle = PuzzleRepository.getInstance().getPuzzles(getApplicationContext()).get(ActiveImageHolder.position);
        // Clears found state kept on the shared puzzle object so a replayed level starts at zero
        // finds.
        puzzle.resetFound();

        leftImage = findViewById(R.id.imageView1);
        rightImage = findViewById(R.id.imageView2);

        volumeButton = findViewById(R.id.buttonVolume);

        // The icon and tag follow the stored SOUND_ENABLED flag, which defaults to true when never
        // written.
        if (PreferenceStore.getInstance(this).getBoolean("SOUND_ENABLED", true)) {
            volumeButton.setTag("on");
            volumeButton.setBackgroundResource(R.drawable.ic_volume_up_black_24dp);
        } else {
            volumeButton.setTag("off");
            volumeButton.setBackgroundResource(R.drawable.ic_volume_off_black_24dp);
        }

        zoomButton = findViewById(R.id.buttonZoom);
        // Tags act as small state machines: zoom is "in" or "out", hint is "hint" or "ad".
        zoomButton.setTag("in");

        hintButton = findViewById(R.id.buttonHint);
        hintButton.setTag("hint");

        hintButtonText = findViewById(R.id.buttonHintText);

        AppCompatTextView lifeButton = findViewById(R.id.buttonLife);
        lifeButtonText = findViewById(R.id.buttonLifeText);

        statusButton = findViewById(R.id.statusViewButton);

        pauseShadowView = findViewById(R.id.shadowPauseView);
        pauseShadowView.setVisibility(View.GONE);

        skipButton = findViewById(R.id.skipNextImageButton);
        continueButton = findViewById(R.id.continueImageButton);

        winView = findViewById(R.id.shadowWinView);
        nextButton = findViewById(R.id.nextImageButton);
        container = findViewById(R.id.container);

        nextButton.setVisibility(View.INVISIBLE);
        winView.setVisibility(View.GONE);

        // Sizes are only known after layout, so the listener reads leftImage's size, removes
        // itself (using the API method that matches the running version) so it fires once, and
        // only then loads the level.
        ViewTreeObserver vto = leftImage.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewWidth = leftImage.getWidth();
                viewHeight = leftImage.getHeight();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    leftImage.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                } else {
                    leftImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                loadLevel();

            }
        });

        Resources res = getResources();

        confettiColors = new int[4];

        confettiColors[0] = res.getColor(R.color.c1);
        confettiColors[1] = res.getColor(R.color.c2);
        confettiColors[2] = res.getColor(R.color.c3);
        confettiColors[3] = res.getColor(R.color.c4);

        // Called by the left image after a tap has been scored. Example: with 7 differences,
        // lastFoundCount 2 and getFoundCount() 3, the status shows "3/7" and the found sound
        // plays; a callback with no new find plays nothing.
        leftImage.setOnSolvedListener(() -> {
            statusButton.setText(String.format(Locale.US, "%d/%d", puzzle.getFoundCount(), puzzle.totalDiffs));
            final boolean found = (puzzle.getFoundCount() - lastFoundCount == 1);
            lastFoundCount = puzzle.getFoundCount();
            if (found) {
                SoundManager.getInstance().playSound(SoundManager.SOUND_FOUND);
            }
            // All differences found: the puzzle is marked completed and saved, and the
            // game-complete sound replaces the level-win sound when this is the last index.
            if (puzzle.getFoundCount() == puzzle.totalDiffs) {
                puzzle.completed = 1L;
                PuzzleRepository.getInstance().savePuzzle(getApplicationContext(), puzzle);
                if (ActiveImageHolder.position + 1 ==
                        PuzzleRepository.getInstance().getPuzzles(FullScreenActivity.this).size()) {
                    SoundManager.getInstance().playSound(SoundManager.SOUND_GAME_COMPLETE);
                } else {
                    SoundManager.getInstance().playSound(SoundManager.SOUND_LEVEL_WIN);
                }
                winView.setVisibility(View.VISIBLE);
                LinearLayout viewHolder = winView.findViewById(R.id.adHolder);
                loadBannerAd(viewHolder);

                // The next button stays hidden for 1000 ms, and the confetti starts 300 ms after
                // the overlay appears and streams for 3000 ms.
                nextButton.setVisibility(View.INVISIBLE);
                handler.postDelayed(() -> {
                    CommonConfetti.rainingConfetti(container, confettiColors)
                            .stream(3000L);
                }, 300);
                handler.postDelayed(() -> {
                    nextButton.setVisibility(View.VISIBLE);
                }, 1000);

                // Counts solved levels across sessions; the review path opens once the count
                // exceeds 5, so from the sixth solve on, and only until REVIEW_PROCESSED is
                // stored.
                PreferenceStore.getInstance(FullScreenActivity.this).putInt("SOLVED_LEVEL_COUNT",
                        PreferenceStore.getInstance(FullScreenActivity.this).getInt("SOLVED_LEVEL_COUNT", 0) + 1);

                if (!PreferenceStore.getInstance(FullScreenActivity.this).getBoolean("REVIEW_PROCESSED", false) &&
                        PreferenceStore.getInstance(FullScreenActivity.this).getInt("SOLVED_LEVEL_COUNT", 0) > 5) {
                    launchReview();
                    requestReview();
                }
            } else {
                // A life is counted as lost only when lives dropped by exactly one since the
                // last callback.
                final boolean lifeLost = (lastLives - puzzle.lives == 1);
                if (lifeLost) {
                    SoundManager.getInstance().playSound(SoundManager.SOUND_WRONG);
                    vibrate();
                }
                // At zero lives the pause overlay appears with its menu hidden for 1000 ms and a
                // banner loaded into its holder.
                if (puzzle.lives > 0) {
                    lifeButtonText.setText(String.format(Locale.US, "%d", puzzle.lives));
                } else {
                    lifeButtonText.setText("0");
                    pauseShadowView.findViewById(R.id.menuHolder).setVisibility(View.INVISIBLE);
                    pauseShadowView.setVisibility(View.VISIBLE);
                    LinearLayout viewHolder = pauseShadowView.findViewById(R.id.adHolder);
                    loadBannerAd(viewHolder);
                    handler.postDelayed(() -> {
                        pauseShadowView.findViewById(R.id.menuHolder).setVisibility(View.VISIBLE);
                    }, 1000);

                    SoundManager.getInstance().playSound(SoundManager.SOUND_LEVEL_FAIL);
                }
                // Updating the snapshot on every non-winning callback means the next comparison
                // only sees lives lost after this point.
                lastLives = puzzle.lives;
            }
        });

        // Flips the stored sound flag, starts or stops background music to match, then re-reads
        // the flag so the tag always mirrors what was saved.
        volumeButton.setOnClickListener(v -> {
            String stateTag = (String) volumeButton.getTag();
            if (stateTag.equals("on")) {
                volumeButton.setTag("off");
                PreferenceStore.getInstance(FullScreenActivity.this).putBoolean("SOUND_ENABLED", false);
                SoundManager.getInstance().stopBgm();
                volumeButton.setBackgroundResource(R.drawable.ic_volume_off_black_24dp);
            } else {
                volumeButton.setTag("on");
                PreferenceStore.getInstance(FullScreenActivity.this).putBoolean("SOUND_ENABLED", true);
                SoundManager.getInstance().playBgm();
                volumeButton.setBackgroundResource(R.drawable.ic_volume_up_black_24dp);
            }
            SoundManager.getInstance().playSound(SoundManager.SOUND_CLICK);
            volumeButton.setTag(PreferenceStore.getInstance(FullScreenActivity.this)
                    .getBoolean("SOUND_ENABLED", true) ? "on" : "off");
        });

        // Only leftImage is zoomed directly; rightImage is registered as its update listener in
        // loadLevel.
        zoomButton.setOnClickListener(v -> {
            String stateTag = (String) zoomButton.getTag();
            if (stateTag.equals("in")) {
                zoomButton.setTag("out");
                zoomButton.setBackgroundResource(R.drawable.ic_zoom_out_black_24dp);
                leftImage.zoomInAndNotify();
            } else {
                zoomButton.setTag("in");
                zoomButton.setBackgroundResource(R.drawable.ic_zoom_in_black_24dp);
                leftImage.zoomOutAndNotify();
            }
        });

        // With tag "hint" and hints left, a hint is shown and its callback refreshes the count;
        // once hints reach 0 the tag becomes "ad" and the text shows the ad label. Every other
        // case, including tag "hint" with zero hints, opens the dialog offering a rewarded hint.
        final View.OnClickListener hintButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String state = (String) hintButton.getTag();
                if (state.equals("hint") && puzzle.hints > 0) {
                    leftImage.showHint(() -> {
                        if (puzzle.hints > 0) {
                            hintButton.setTag("hint");
                            hintButtonText.setText(String.format(Locale.US, "%d", puzzle.hints));
                        } else {
                            hintButton.setTag("ad");
                            hintButtonText.setText(getString(R.string.ad_txt));
                        }
                    });
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FullScreenActivity.this);

                    alertDialogBuilder.setTitle(getString(R.string.hint_title));
                    alertDialogBuilder.setMessage(getString(R.string.hint_msg));
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok_txt),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // When the check passes, c is called with a callback: its a
                                    // override creates a fresh object, and its e override adds
                                    // item.t() to the hints, updates the snapshot and button, and
                                    // plays the reward sound. Otherwise a toast appears and a new
                                    // object is created for the next attempt.
                                    if (rewardedAd != null && rewardedAd.a()) {
                                        rewardedAd.c(FullScreenActivity.this, new com.google.android.gms.ads.z.c_2() {
                                            @Override
                                            public void a() {
                                                super.a();
                                                rewardedAd = createRewardedAd(getString(R.string.admob_rewarded_ad_id));
                                            }

                                            @Override
                                            public void e(com.google.android.gms.ads.z.a item) {
                                                puzzle.hints += item.t();
                                                lastHints = puzzle.hints;
                                                hintButton.setTag("hint");
                                                hintButtonText.setText(String.format(Locale.US, "%d", puzzle.hints));
                                                SoundManager.getInstance().playSound(SoundManager.SOUND_KA_CHING);
                                            }
                                        });
                                    } else {
                                        Toast.makeText(FullScreenActivity.this,
                                                getString(R.string.no_ad),
                                                Toast.LENGTH_LONG).show();
                                        rewardedAd = createRewardedAd(getString(R.string.admob_rewarded_ad_id));
                                    }
                                }
                            });
                    alertDialogBuilder.setNegativeButton("Cancel", null);
                    // Not cancelable, so the dialog closes only through OK or Cancel; Cancel does
                    // nothing else.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.show();
                }
            }
        };

        // One shared listener on the holder, the icon and its text, so a tap anywhere in the hint
        // area behaves the same.
        View hintButtonHolder = findViewById(R.id.buttonHintHolder);
        hintButtonHolder.setOnClickListener(hintButtonListener);
        hintButton.setOnClickListener(hintButtonListener);
        hintButtonText.setOnClickListener(hintButtonListener);

        // Shared by the skip and next buttons; only next counts toward an interstitial. Example
        // with 10 puzzles: at index 8 the check 10 > 9 passes and index 9 loads; at index 9 the
        // check 10 > 10 fails and the game-complete dialog is shown instead.
        final View.OnClickListener skipButtonListener = (view) -> {
            SoundManager.getInstance().playSound(SoundManager.SOUND_CLICK);
            if (PuzzleRepository.getInstance().getPuzzles(getApplicationContext()).size() > ActiveImageHolder.position + 1) {
                if (view.getId() == R.id.nextImageButton) {
                    InterstitialAdManager.getInstance(getApplicationContext()).countAndShow(getApplicationContext());
                }
                pauseShadowView.setVisibility(View.GONE);
                winView.setVisibility(View.GONE);
                // The index is advanced on the shared holder, so later reads of
                // ActiveImageHolder.position see the new level.
                ActiveImageHolder.position += 1;
                puzzle = PuzzleRepository.getInstance().getPuzzles(getApplicationContext()).get(ActiveImageHolder.position);
                puzzle.resetFound();
                loadLevel();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FullScreenActivity.this);

                alertDialogBuilder.setTitle(getString(R.string.game_complete_title));
                alertDialogBuilder.setMessage(getString(R.string.game_complete_msg));

                alertDialogBuilder.setPositiveButton(getString(R.string.ok_txt), (dialog, which) -> {
                    finish();
                    StateNotifier.getInstance().pulseState(true);
                });

                alertDialogBuilder.show();
            }
        };

        nextButton.setOnClickListener(skipButtonListener);
        skipButton.setOnClickListener(skipButtonListener);

        // Adds three lives and moves the snapshot to match, so the increase is not read as a
        // change by the next solved callback; from 0 lives the count becomes 3.
        continueButton.setOnClickListener((view) -> {
            pauseShadowView.setVisibility(View.GONE);
            puzzle.lives += 3;
            lastLives = puzzle.lives;
            lifeButtonText.setText(String.format(Locale.US, "%d", puzzle.lives));
            InterstitialAdManager.getInstance(getApplicationContext()).countAndShow(getApplicationContext());
        });
    }

    @Override
    protected void onDestroy() {
        // The banner, if present, loses its listener and is released before the image views; each
        // reference is nulled after release.
        if (bannerAd != null) {
            bannerAd.setAdListener(null);
            bannerAd.a();
            bannerAd = null;
        }
        if (leftImage != null) leftImage.release();
        leftImage = null;
        if (rightImage != null) rightImage.release();
        rightImage = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Background music stops on every pause and is restarted on every resume; the banner is
        // paused and resumed alongside it when one exists.
        if (bannerAd != null) {
            bannerAd.c();
        }
        SoundManager.getInstance().stopBgm();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.d();
        }
        SoundManager.getInstance().playBgm();
    }
}
