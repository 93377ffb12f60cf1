/*
 * Runnable that calls w on its target and reposts itself every 250 ms on a shared handler until
 * paused. resume restarts the cycle.
 */
package unnamed;

import android.os.Handler;

import com.google.android.gms.ads.internal.util.zzt;
import com.google.android.gms.internal.ads.zzcfz;

public final class PeriodicTask implements Runnable {
   public boolean paused = false;
   public final zzcfz target;

   public PeriodicTask(zzcfz target) {
      super();
      this.target = target;
   }

   public final void pause() {
      this.paused = true;
      // Pausing still triggers one more immediate call to w.
      this.target.w();
   }

   public final void resume() {
      this.paused = false;
      this.scheduleNext();
   }

   public final void scheduleNext() {
      Handler handler = zzt.zza;
      // Any pending post is removed first, so at most one copy of this task stays queued and
      // repeated resume calls do not stack up.
      handler.removeCallbacks(this);
      handler.postDelayed(this, 250L);
   }

   @Override
   public final void run() {
      if (!this.paused) {
         this.target.w();
         this.scheduleNext();
      }

   }
}
