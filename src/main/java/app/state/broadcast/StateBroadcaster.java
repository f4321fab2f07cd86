package app.state.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core.platform.events.state.util.ContextUtils;

import com.google.android.play.core.internal.f_2;

import java.util.HashSet;
import java.util.Set;

/**
 * Manager class responsible for setting up a receiver for state-change broadcasts.
 *
 * Child classes handle the received broadcasts in {@link #onBroadcast(Context, Intent)};
 * {@link #notifyListeners(Object)} passes a state to all registered listeners.
 */
public abstract class StateBroadcaster<StateT> {

  protected abstract void onBroadcast(Context context, Intent intent);

  protected final f_2 manager;
  protected final Set<StateListener<StateT>> listeners;

  private final Context context;
  private StateReceiver receiver;
  private final IntentFilter filter;
  private volatile boolean enabled;

  /**
   * The receiver starts unregistered and disabled; nothing is registered until setEnabled(true) is
   * called.
   */
  protected StateBroadcaster(
      f_2 manager, IntentFilter filter, Context context) {
    listeners = new HashSet<>();
    receiver = null;
    enabled = false;

    this.manager = manager;
    this.filter = filter;

    // Holds the application context so the broadcaster does not keep an Activity alive after it is
    // destroyed.
    this.context = ContextUtils.getApplicationContext(context);
  }

  /** Notify all registered listeners of state change. */
  public final synchronized void notifyListeners(StateT state) {
    // Iterates over a copy so a listener may add or remove listeners from inside onStateChanged
    // without a ConcurrentModificationException.
    for (StateListener<StateT> listener : new HashSet<>(listeners)) {
      listener.onStateChanged(state);
    }
  }

  /**
   * Set enabled state on the listener. This also registers or unregisters the receiver depending
   * on the enabled state and the registered listeners.
   *
   * @param enabled enable if true
   */
  public final synchronized void setEnabled(boolean enabled) {
    this.enabled = enabled;
    updateRegistration();
  }

  /** Get registered state on the listener. */
  public final synchronized boolean isRegistered() {
    return receiver != null;
  }

  /** Helper method to maintain registration state in the receiver. */
  private void updateRegistration() {
    // Register while enabled or while any listener exists, and only once; a second
    // registerReceiver would leak the first receiver.
    if ((enabled || !listeners.isEmpty()) && receiver == null) {
      receiver = new StateReceiver(this);
      context.registerReceiver(receiver, filter);
    }

    // Unregister only when disabled and no listener remains, so the receiver stays alive as long
    // as either condition needs it.
    if (!enabled && listeners.isEmpty() && receiver != null) {
      context.unregisterReceiver(receiver);
      receiver = null;
    }
  }
}
