package unnamed;

import android.content.ComponentName;

/**
 * Runnable that hands the AppMeasurementService component of the host's package to the measurement helper.
 */
public final class MeasurementServiceStarter implements Runnable {
   public final MeasurementHost host;

   public MeasurementServiceStarter(final MeasurementHost host) {
      this.host = host;
   }

   @Override
   public void run() {
      // The component name uses the host's own package, so it always targets the service declared
      // in this app.
      AppMeasurementHelper.enableComponent(
            host.context,
            new ComponentName(host.context.getPackageName(), "com.google.android.gms.measurement.AppMeasurementService")
      );
   }
}
