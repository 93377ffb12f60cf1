/*
 * Runnable that completes a pending connection by handing the bound service to the measurement
 * client.
 */
package unnamed;

public final class ServiceConnectionTask implements Runnable {
    public final MeasurementService service;
    public final MeasurementConnection owner;

    public ServiceConnectionTask(MeasurementConnection owner, MeasurementService service) {
        this.service = service;
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized (this.owner) {
            // The connecting flag is cleared under the owner's lock in every case. The service is
            // passed on only when the client is not already connected, so a second connection is
            // ignored.
            MeasurementConnection.setConnecting(this.owner, false);
            if (!this.owner.client.isConnected()) {
                this.owner.client.logger().verbose().write("Connected to service");
                this.owner.client.onServiceConnected(this.service);
            }
        }
    }
}
