/*
 * Forwards each value of the context's refresh-token flow downstream. If that flow fails, the
 * refreshing flag is cleared and the error is logged instead of rethrown.
 */
package pdb.app.common

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import unnamed.AppLogger
import unnamed.AuthInvalidEvent

private suspend fun FlowCollector<String?>.collectRefreshFlow(
    context: UserContext,
    event: AuthInvalidEvent
) {
    val refreshFlow = context.getRefreshTokenFlow().catch {
        context.setRefreshing(false)
        AppLogger.warn("UserContext", it) { "refresh auth token error" }
    }
    emitAll(refreshFlow)
}
