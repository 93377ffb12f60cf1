/*
 * Runnable that forwards stored consent settings to the measurement service and logs an error when
 * no service is available or the remote call fails.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzn;

public final class ConsentSettingsSender implements Runnable {
    public final zzn consentSettings;
    public final MeasurementClient measurementService;

    public ConsentSettingsSender(MeasurementClient measurementService, zzn consentSettings) {
        this.consentSettings = consentSettings;
        this.measurementService = measurementService;
    }

    @Override
    public final void run() {
        MeasurementService service = MeasurementClient.getService(this.measurementService);
        // With no service, the settings are dropped after logging; nothing here retries.
        if (service == null) {
            this.measurementService.logger().error().write("Failed to send consent settings to service");
            return;
        }
        try {
            Checks.checkNotNull(this.consentSettings);
            service.sendConsentSettings(this.consentSettings);
            // Runs only after the send returned normally; a RemoteException skips it and is logged
            // instead.
            MeasurementClient.onServiceCallDone(this.measurementService);
        } catch (RemoteException e) {
            this.measurementService.logger().error().write("Failed to send consent settings to the service", e);
        }
    }
}
