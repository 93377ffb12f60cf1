/*
 * Runnable that forwards run() to DelegateTarget.dispatchRun with the target captured at
 * construction.
 */
package unnamed;

public final class DelegatingRunnable implements Runnable {
   public final DelegateTarget target;

   public DelegatingRunnable(final DelegateTarget target) {
      this.target = target;
   }

   @Override
   public void run() {
      DelegateTarget.dispatchRun(this.target);
   }
}
