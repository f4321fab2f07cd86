package app.state.broadcast;

/** Listener interface for getting notified of state changes. */
public interface StateListener<StateT> {
  /** Called to notify of state changes. */
  void onStateChanged(StateT state);
}
