/*
 * Sends start and stop events to a set of listeners through the base class's notifyEach, casting
 * each listener to StartStopListener when it is called.
 */
package unnamed;

import java.util.Set;

public final class StartStopBroadcaster extends ListenerBroadcasterBase {
   public StartStopBroadcaster(final Set listeners) {
      super(listeners);
   }

   public final void dispatchStart() {
      notifyEach((listener) -> ((StartStopListener)listener).onStart());
   }

   public final void dispatchStop() {
      notifyEach((listener) -> ((StartStopListener)listener).onStop());
   }
}
