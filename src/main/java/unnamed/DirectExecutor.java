package unnamed;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {

  /**
   * Keeps no state, so one shared instance serves all callers.
   */
  public static final DirectExecutor INSTANCE = new DirectExecutor();

  // Tasks are dropped without being run.
  @Override
  public final void execute(Runnable runnable) {
  }
}
