/*
 * Process-wide singleton that plays short sound effects through a SoundPool and a looping
 * background track through a MediaPlayer. init must run first: it stores the application context,
 * the audio manager and the pool, and loads each effect resource into soundIds, keyed by the
 * SOUND_* constants. playSound and playBgm read the SOUND_ENABLED preference on every call,
 * passing true as the default, and do nothing when it is false.
 */
package com.game.baby_find_the_difference_puzzles.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseArray;

import com.game.baby_find_the_difference_puzzles.R;

public class SoundManager {
    /**
     * Left at the int default of 0, so the keys run from 0 to 7 with no gaps and none collide in
     * soundIds.
     */
    public static int SOUND_FOUND;

    public static int SOUND_GAME_COMPLETE = 1;
    public static int SOUND_LEVEL_FAIL = 2;
    public static int SOUND_LEVEL_WIN = 3;
    public static int SOUND_MAGIC_CHIME = 4;
    public static int SOUND_WRONG = 5;
    public static int SOUND_KA_CHING = 6;
    public static int SOUND_CLICK = 7;

    /**
     * Created lazily with double-checked locking; volatile makes the fully built object visible to
     * other threads.
     */
    private static volatile SoundManager instance = null;

    private Context context;
    private MediaPlayer bgmPlayer;
    private AudioManager audioManager;
    private SoundPool soundPool;
    private SparseArray<Integer> soundIds;

    public static SoundManager getInstance() {
        if (instance == null) {
            synchronized (SoundManager.class) {
                if (instance == null) {
                    instance = new SoundManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);

        // Both branches allow up to four effects to sound at once. The older constructor also
        // names the music stream directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(4).build();
        } else {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        }

        soundIds = new SparseArray<>();
        // Each load returns a pool sample id, stored under its SOUND_* key. SoundPool loads
        // asynchronously, so a play call right after init may find a sample that is not ready yet.
        soundIds.put(SOUND_FOUND, soundPool.load(this.context, R.raw.found, 1));
        soundIds.put(SOUND_GAME_COMPLETE, soundPool.load(this.context, R.raw.game_complete, 1));
        soundIds.put(SOUND_LEVEL_FAIL, soundPool.load(this.context, R.raw.level_fail, 1));
        soundIds.put(SOUND_LEVEL_WIN, soundPool.load(this.context, R.raw.level_win, 1));
        soundIds.put(SOUND_MAGIC_CHIME, soundPool.load(this.context, R.raw.magic_chime, 1));
        soundIds.put(SOUND_WRONG, soundPool.load(this.context, R.raw.wrong, 1));
        soundIds.put(SOUND_KA_CHING, soundPool.load(this.context, R.raw.ka_ching, 1));
        soundIds.put(SOUND_CLICK, soundPool.load(this.context, R.raw.click, 1));
    }

    public void playSound(int soundId) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        boolean soundEnabled = store.getBoolean("SOUND_ENABLED", true);
        if (soundEnabled) {
            // Effects follow the music stream level as a fraction. At level 6 of 15, for example,
            // both channels play at 0.4.
            float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) /
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // Plays at priority 1, with no loop (0) and at normal rate (1.0).
            soundPool.play(soundIds.get(soundId), volume, volume, 1, 0, 1.0f);
        }
    }

    public void playBgm() {
        PreferenceStore store = PreferenceStore.getInstance(context);
        boolean enabled = store.getBoolean("SOUND_ENABLED", true);
        if (enabled) {
            try {
                // An existing player, playing or not, is released before being replaced.
                if (bgmPlayer != null) {
                    bgmPlayer.stop();
                    bgmPlayer.release();
                }
                // The player is made again on every call, so playBgm always restarts the track
                // from the beginning.
                bgmPlayer = MediaPlayer.create(context, R.raw.bgm);
                bgmPlayer.setVolume(1.0f, 1.0f);
                bgmPlayer.setLooping(true);
                bgmPlayer.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a player that is playing right now is stopped and released; a paused one is kept. With
     * no player yet, the call ends in the catch and prints the exception.
     */
    public void stopBgm() {
        try {
            if (bgmPlayer.isPlaying()) {
                bgmPlayer.stop();
                bgmPlayer.release();
                // Cleared so that the next playBgm creates a new player without touching this
                // released one.
                bgmPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
