package com.game.baby_find_the_difference_puzzles;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.game.baby_find_the_difference_puzzles.data.PuzzleRepository;
import com.game.baby_find_the_difference_puzzles.utils.ContactSender;
import com.game.baby_find_the_difference_puzzles.utils.InterstitialAdManager;
import com.game.baby_find_the_difference_puzzles.utils.PreferenceStore;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared test steps: fresh app singletons, taps, waiting on worker threads, a loopback server. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The app's singletons outlive one test's Application; each test starts from none. */
    public static void resetSingletons() {
        for (Class<?> c : new Class<?>[]{PreferenceStore.class, PuzzleRepository.class,
                InterstitialAdManager.class, ContactSender.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(com.game.baby_find_the_difference_puzzles.utils.ActiveImageHolder.class, "position", null);
    }

    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while worker threads do their part. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            // Also moves the test clock on, for the delayed messages of worker loopers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** An HTTP server on a free loopback port; the caller adds contexts, starts and stops it. */
    public static HttpServer loopbackServer() throws IOException {
        return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
