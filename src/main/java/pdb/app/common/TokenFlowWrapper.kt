/*
 * Wraps an auth-invalid event flow so each collector gets only the non-null events raised while no
 * refresh is running, filtered by DistinctTokenCollector.
 */
package pdb.app.common

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import unnamed.AuthInvalidEvent

private class TokenFlowWrapper(
    private val flow: Flow<AuthInvalidEvent?>,
    private val context: UserContext,
) : Flow<AuthInvalidEvent?> {
    override suspend fun collect(collector: FlowCollector<AuthInvalidEvent?>) {
        flow.collect(DistinctTokenCollector(collector, context))
    }
}
