package unnamed

import android.util.Log
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/** Logs a failure of this flow and ends it quietly. */
fun <T> Flow<T>.catchError(): Flow<T> = catch { Log.w("Flow", "flow failed", it) }
