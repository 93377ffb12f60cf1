/*
 * Relays zza() by passing d0b's B0 a lambda that calls zza() on a listener.
 */
package unnamed;

import java.util.Set;

public final class ListenerBroadcaster extends d0b implements a0b {
    public ListenerBroadcaster(Set set) {
        super(set);
    }

    @Override
    public final void zza() {
        B0(listener -> ((a0b)listener).zza());
    }
}
