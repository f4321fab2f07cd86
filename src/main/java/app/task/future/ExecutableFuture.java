package app.task.future;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/** Future interface extended with the ability to add listeners via {@link #addListener} */
public interface ExecutableFuture<V> extends Future<V> {

  /** Add a listener Runnable to be called back via the executor */
  void addListener(Runnable listener, Executor executor);
}
