package unnamed

import android.location.Location

/**
 * Location may be null; state defaults to LoadState2.NONE when omitted.
 */
data class LocationState(val location: Location?, val state: LoadState2 = LoadState2.NONE)
