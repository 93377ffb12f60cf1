/*
 * Adapts the H5 ads listener stub by passing each event string received through zzb unchanged to
 * the wrapped OnH5AdsEventListener.
 */
package unnamed;

import com.google.android.gms.ads.h5.OnH5AdsEventListener;

public final class H5AdsEventForwarder extends H5AdsEventListenerStub {
   public final OnH5AdsEventListener listener;

   public H5AdsEventForwarder(OnH5AdsEventListener listener) {
      this.listener = listener;
   }

   @Override
   public final void zzb(String eventString) {
      this.listener.onH5AdsEvent(eventString);
   }
}
