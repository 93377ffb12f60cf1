package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

/**
 * Runs action on each value as it passes.
 */
fun <T> Flow<T>.onCompletionFlow(action: suspend (T) -> Unit): Flow<T> = onEach(action)
