package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

/** Ends this flow quietly on an error, logging it instead of failing the collector. */
fun <T> Flow<T>.catchErrors(): Flow<T> = catch { Logger.error("Flow", it) }

fun <T> Flow<T>.asSafeFlow(): Flow<T> = catchErrors()
