/*
 * Runs the subclass's f through a SafeCollector built from the caller's collector and coroutine
 * context.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext

public abstract class AbstractFlow<T : Any?> : Flow<T> {
    public final override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            this.f(safeCollector)
        } finally {
            // This runs in finally, so the release happens even when f throws or is cancelled.
            safeCollector.releaseIntercepted()
        }
    }

    public abstract suspend fun f(collector: FlowCollector<T>)
}
