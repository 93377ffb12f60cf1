package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Ends the flow quietly on an error, which is logged instead of cancelling the collector's scope.
 */
fun <T> Flow<T>.safeFlow(): Flow<T> = catch { it.logError() }
