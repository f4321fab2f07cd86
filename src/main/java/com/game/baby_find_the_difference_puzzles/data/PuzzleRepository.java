/*
 * Loads the puzzle list from a JSON asset on the first getPuzzles call and keeps it for the life
 * of the singleton, so every caller gets the same Puzzle objects and sees changes another caller
 * makes to them. Each puzzle's completed value is read from PreferenceStore under a key built from
 * its id. savePuzzle writes it back under the same key. A failed read or parse is thrown as
 * IllegalStateException, and no partial list is returned.
 */
package com.game.baby_find_the_difference_puzzles.data;

import android.content.Context;

import com.game.baby_find_the_difference_puzzles.model.Puzzle;
import com.game.baby_find_the_difference_puzzles.utils.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The puzzle list, read once from the puzzles asset; each puzzle's completed flag is kept in the
 * PreferenceStore.
 */
public class PuzzleRepository {
    private static final String PUZZLES_ASSET = "puzzles.json";

    private static volatile PuzzleRepository instance = null;

    /**
     * Null until the first successful getPuzzles call, then the cached list; it is only assigned
     * inside the null check, so it is never rebuilt while this instance lives.
     */
    private List<Puzzle> puzzles;

    /**
     * Double-checked locking: the volatile field makes sure no other thread sees a half-built
     * instance, and the lock is taken only while the field is still null.
     */
    public static PuzzleRepository getInstance() {
        if (instance == null) {
            synchronized (PuzzleRepository.class) {
                if (instance == null) {
                    instance = new PuzzleRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the same list and puzzle objects on every call.
     */
    public synchronized List<Puzzle> getPuzzles(Context context) {
        // The method is synchronized, so two threads racing on the first call cannot both parse
        // the asset or hand out different lists.
        if (puzzles == null) {
            PreferenceStore store = PreferenceStore.getInstance(context);
            List<Puzzle> list = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(readAsset(context, PUZZLES_ASSET));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // Each difference is an array of three numbers, {x, y, radius}; getDouble
                    // throws JSONException if one of the first three is missing, and any extra
                    // numbers are ignored.
                    JSONArray diffs = item.getJSONArray("differences");
                    float[][] differences = new float[diffs.length()][];
                    for (int j = 0; j < diffs.length(); j++) {
                        JSONArray d = diffs.getJSONArray(j);
                        differences[j] = new float[]{(float) d.getDouble(0), (float) d.getDouble(1), (float) d.getDouble(2)};
                    }
                    Puzzle puzzle = new Puzzle(item.getInt("id"), item.getString("image"), item.getString("secondImage"), differences);
                    // An absent key reads as 0, meaning not completed; the stored int widens into
                    // the long field.
                    puzzle.completed = store.getInt(completedKey(puzzle), 0);
                    list.add(puzzle);
                }
            } catch (IOException | JSONException e) {
                // puzzles is assigned only after the loop finishes, so after this failure it stays
                // null and the next call tries the read again.
                throw new IllegalStateException("Cannot read " + PUZZLES_ASSET, e);
            }
            puzzles = list;
        }
        return puzzles;
    }

    public void savePuzzle(Context context, Puzzle puzzle) {
        // completed is narrowed from long to int to fit putInt; apply() updates the in-memory
        // value at once and writes to disk later.
        PreferenceStore.getInstance(context).putInt(completedKey(puzzle), (int) puzzle.completed);
    }

    private static String completedKey(Puzzle puzzle) {
        // For example, id 7 gives PUZZLE_COMPLETED_7, so two puzzles with the same id would share
        // one flag.
        return "PUZZLE_COMPLETED_" + puzzle.id;
    }

    private static String readAsset(Context context, String path) throws IOException {
        // try-with-resources closes the asset stream even when a read throws.
        try (InputStream is = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream, and each round copies only the n bytes actually
            // read.
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole byte buffer is decoded at once, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }
}
