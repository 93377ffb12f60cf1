/*
 * Contract for resuming a continuation after a delay and for running a block on timeout with a
 * handle returned. DefaultImpls offers a static invokeOnTimeout to delegate to.
 */
package unnamed;

public interface ScheduledExecutor {
   void scheduleDelayed(long delay, ResumableContinuation continuation);

   TimeoutHandle invokeOnTimeout(long delay, Runnable block, TaskContext context);

   abstract class DefaultImpls {
      // Hands the timeout to the shared default executor.
      public static TimeoutHandle invokeOnTimeout(ScheduledExecutor executor, long delay, Runnable block, TaskContext context) {
         return DelayDefaults.getDefault().invokeOnTimeout(delay, block, context);
      }
   }
}
