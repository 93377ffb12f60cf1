/*
 * Turns ad lifecycle callbacks into integer event codes on one shared ClientEventLogger. The
 * payload callbacks also wrap the payload in an update object, which is added before their code is
 * logged. The only state kept here is the clicked flag, which separates the first click from
 * repeats.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzbze;

public final class AdEventTracker implements AdRequestStageListener, AdResponseListener, AdFailureListener, AdImpressionListener, com.google.android.gms.ads.internal.client.zza, AdCacheListener {
   public final ClientEventLogger tracker;
   public boolean clicked = false;

   public AdEventTracker(ClientEventLogger tracker, NativeAdConfig nativeAd) {
      this.tracker = tracker;
      // Construction logs code 2, followed by 1101 when nativeAd is non-null.
      tracker.log(2);
      if (nativeAd != null) {
         tracker.log(1101);
      }

   }

   @Override
   public final void onPayloadPrepared(EventPayload payload) {
      PreparedPayloadUpdate update = new PreparedPayloadUpdate(payload);
      this.tracker.addUpdate(update);
      this.tracker.log(1102);
   }

   @Override
   public final void onAdRequested(zzbze request) {
   }

   @Override
   public final void onPayloadSent(EventPayload payload) {
      SentPayloadUpdate update = new SentPayloadUpdate(payload);
      this.tracker.addUpdate(update);
      this.tracker.log(1103);
   }

   @Override
   public final void onAudioStateChanged(boolean isMuted) {
      // Muted maps to 1107 and unmuted to 1108. onInitialAudioState below uses the same scheme
      // with 1105 and 1106.
      int eventCode = true != isMuted ? 1108 : 1107;
      this.tracker.log(eventCode);
   }

   @Override
   public final void onInitialAudioState(boolean isMuted) {
      int eventCode = true != isMuted ? 1106 : 1105;
      this.tracker.log(eventCode);
   }

   @Override
   public final void onPayloadReceived(EventPayload payload) {
      ReceivedPayloadUpdate update = new ReceivedPayloadUpdate(payload);
      this.tracker.addUpdate(update);
      this.tracker.log(1104);
   }

   @Override
   public final void onResponseParsed(AdResponse response) {
      // Unlike the payload callbacks, a parsed response only adds an update and logs no code.
      ResponseUpdate update = new ResponseUpdate(response);
      this.tracker.addUpdate(update);
   }

   @Override
   public final synchronized void onAdClicked() {
      // Synchronized so two concurrent clicks cannot both see clicked as false: the first click
      // logs 7 and every later click logs 8.
      if (!this.clicked) {
         this.tracker.log(7);
         this.clicked = true;
      } else {
         this.tracker.log(8);
      }
   }

   @Override
   public final void onAdFailedToLoad(com.google.android.gms.ads.internal.client.zze adError) {
      // Error values 1 to 7 each map to their own code; any other value, including 0 or a
      // negative, logs 4.
      switch (adError.zza) {
         case 1:
            this.tracker.log(101);
            break;
         case 2:
            this.tracker.log(102);
            break;
         case 3:
            this.tracker.log(5);
            break;
         case 4:
            this.tracker.log(103);
            break;
         case 5:
            this.tracker.log(104);
            break;
         case 6:
            this.tracker.log(105);
            break;
         case 7:
            this.tracker.log(106);
            break;
         default:
            this.tracker.log(4);
      }
   }

   @Override
   public final void zzh() {
      this.tracker.log(1109);
   }

   @Override
   public final synchronized void zzq() {
      this.tracker.log(6);
   }

   @Override
   public final void zzr() {
      this.tracker.log(3);
   }
}
