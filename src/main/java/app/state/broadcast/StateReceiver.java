package app.state.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receiver for receiving state change broadcasts. Ties into {@link StateBroadcaster}. */
final class StateReceiver extends BroadcastReceiver {

  /**
   * Back-reference used to forward every broadcast; the receiver keeps no state of its own.
   */
  final StateBroadcaster owner;

  StateReceiver(StateBroadcaster owner) {
    this.owner = owner;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    owner.onBroadcast(context, intent);
  }
}
