package unnamed

import android.location.Location

/**
 * Location may be null; state defaults to LoadState.NONE when omitted.
 */
data class LocationState(val location: Location?, val state: LoadState = LoadState.NONE)
