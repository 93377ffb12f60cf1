/*
 * Runnable that, when run, stores the given session timeout duration in the owner component's
 * preferences and then logs the same value at debug level.
 */
package unnamed;

public final class SessionTimeoutTask implements Runnable {
   public final long timeoutDuration;
   public final MeasurementComponent owner;

   public SessionTimeoutTask(MeasurementComponent owner, long timeoutDuration) {
      this.timeoutDuration = timeoutDuration;
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.preferences().sessionTimeout.set(this.timeoutDuration);
      this.owner.logger().debug().log("Session timeout duration set", this.timeoutDuration);
   }
}
