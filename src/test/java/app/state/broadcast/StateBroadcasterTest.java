/*
 * Robolectric test of StateBroadcaster through a subclass that records each Intent it receives. It
 * checks that enabling twice leaves one receiver for the test action. It checks that a sent
 * broadcast reaches onBroadcast once the main looper runs, and that notifyListeners calls every
 * listener with the state. It also checks that disabling unregisters the receiver only once no
 * listener is left.
 */
package app.state.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.play.core.internal.f_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: the receiver is registered while needed, and broadcasts and states are passed on. */
@RunWith(RobolectricTestRunner.class)
public class StateBroadcasterTest {
    private static final String ACTION = "app.state.TEST";

    static class Broadcaster extends StateBroadcaster<String> {
        /**
         * Intents are kept in arrival order, so the test can check the first one.
         */
        final List<Intent> received = new ArrayList<>();

        Broadcaster(Context context) {
            super(new f_2(), new IntentFilter(ACTION), context);
        }

        @Override
        protected void onBroadcast(Context context, Intent intent) {
            received.add(intent);
        }
    }

    /**
     * Counts the receivers registered on the Robolectric application's shadow whose filter
     * includes ACTION.
     */
    private long receiversFor(Context app) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(ACTION)).count();
    }

    @Test
    public void registersOnceWhileEnabledAndPassesBroadcastsAndStatesOn() {
        Context app = RuntimeEnvironment.getApplication();
        Broadcaster broadcaster = new Broadcaster(app);
        assertFalse(broadcaster.isRegistered());
        broadcaster.setEnabled(true);
        // The second enable must not register again, which the count of 1 on the next line checks.
        broadcaster.setEnabled(true);
        assertEquals(1, receiversFor(app));

        app.sendBroadcast(new Intent(ACTION));
        // The broadcast is delivered on the main looper, so the looper must run before the
        // received list is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ACTION, broadcaster.received.get(0).getAction());

        List<String> states = new ArrayList<>();
        broadcaster.listeners.add(states::add);
        broadcaster.listeners.add(state -> states.add(state + "!"));
        broadcaster.notifyListeners("on");
        // Each listener runs once; contains is used so the check does not depend on call order.
        assertEquals(2, states.size());
        assertTrue(states.contains("on") && states.contains("on!"));

        // A listener keeps the receiver; with none left, disabling unregisters it.
        broadcaster.setEnabled(false);
        // Still registered because the two listeners added above remain in the list.
        assertTrue(broadcaster.isRegistered());
        broadcaster.listeners.clear();
        broadcaster.setEnabled(false);
        assertFalse(broadcaster.isRegistered());
        // Checks the application's actual registrations as well as the isRegistered flag.
        assertEquals(0, receiversFor(app));
    }
}
