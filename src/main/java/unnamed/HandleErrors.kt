package unnamed

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Logs a failure of the upstream flow and ends it quietly instead of crashing the collector.
 */
fun <T> Flow<T>.handleErrors(): Flow<T> = catch { e ->
    if (e is CancellationException) throw e
    Log.e("handleErrors", "flow failed", e)
}
