package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/**
 * Ends the flow quietly when upstream fails: the error is logged and not rethrown to the collector.
 */
fun <T> Flow<T>.catchFlow(): Flow<T> = catch { it.logError() }
