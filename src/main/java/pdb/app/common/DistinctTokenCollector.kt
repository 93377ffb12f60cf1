/*
 * Passes auth-invalid events on to the wrapped collector only when they are non-null and the
 * context is not already refreshing; all other events are dropped.
 */
package pdb.app.common

import kotlinx.coroutines.flow.FlowCollector
import unnamed.AuthInvalidEvent

internal class DistinctTokenCollector(
    private val collector: FlowCollector<AuthInvalidEvent?>,
    private val context: UserContext
) : FlowCollector<AuthInvalidEvent?> {
    override suspend fun emit(value: AuthInvalidEvent?) {
        if (value != null && !context.isRefreshing()) {
            collector.emit(value)
        }
    }
}
