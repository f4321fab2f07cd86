package app.core.platform.events.state.util;

import android.content.Context;

/** Context helpers for the state broadcast package. */
public final class ContextUtils {

  private ContextUtils() {}

  /** The application context of the given context. */
  public static Context getApplicationContext(Context context) {
    // A null context throws NullPointerException here; nothing checks it first.
    return context.getApplicationContext();
  }
}
