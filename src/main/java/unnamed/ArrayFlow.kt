/*
 * Collects by emitting each array element to the collector in index order, so every collection
 * replays the whole array.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ArrayFlow<T>(
    private val items: Array<out T>,
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        items.forEach { collector.emit(it) }
    }
}
