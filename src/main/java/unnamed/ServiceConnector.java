/*
 * Manages one connection to a ServiceClient under a shared lock. connect creates a client wired to
 * connected and failed listeners that share a ServiceFuture, starts it, and returns that future.
 * disconnect tears the client down and clears the field. The static accessors let other classes
 * reach the client, the lock and the ready flag.
 */
package unnamed;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.ads.internal.zzt;
import com.google.android.gms.internal.ads.zzbbb;

import java.util.concurrent.Future;

public final class ServiceConnector {
    public final Context context;
    /**
     * connect and disconnect both hold this lock while touching service, so the two never
     * interleave.
     */
    public final Object lock = new Object();
    public ServiceClient service;
    public boolean connectionReady;

    public ServiceConnector(Context context) {
        this.context = context;
    }

    public static ServiceClient getService(ServiceConnector connector) {
        return connector.service;
    }

    public static Object getLock(ServiceConnector connector) {
        return connector.lock;
    }

    // Always marks the connection ready; the flag argument is ignored.
    public static void markConnectionReady(ServiceConnector connector, boolean ready) {
        connector.connectionReady = true;
    }

    public static void disconnect(ServiceConnector connector) {
        synchronized (connector.lock) {
            RemoteClient client = connector.service;
            // With no client present the method returns without effect, so a repeated disconnect
            // does nothing.
            if (client == null) {
                return;
            }
            // The client is disconnected before the field is cleared, and pending binder commands
            // are flushed while the lock is still held.
            client.disconnect();
            connector.service = null;
            Binder.flushPendingCommands();
        }
    }

    public static boolean isConnectionReady(ServiceConnector connector) {
        return connector.connectionReady;
    }

    public final Future connect(zzbbb request) {
        ServiceFuture connectionFuture = new ServiceFuture(this);
        ServiceConnectedListener onConnected = new ServiceConnectedListener(this, request, connectionFuture);
        ServiceFailedListener onFailed = new ServiceFailedListener(this, connectionFuture);

        synchronized (lock) {
            // Each connect replaces the service field with a new client. Any earlier client is not
            // disconnected here.
            service = new ServiceClient(context, zzt.zzt().zzb(), onConnected, onFailed);
            service.checkAvailabilityAndConnect();
        }

        // The future is returned before the connection finishes. Both listeners hold a reference
        // to it.
        return connectionFuture;
    }

}
