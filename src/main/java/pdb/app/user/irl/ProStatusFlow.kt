/*
 * Cold flow that maps each UserInfo from the source to its isProUser flag and emits null for a
 * null user.
 */
package pdb.app.user.irl

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

private class ProStatusFlow(private val source: Flow<UserInfo?>) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        source.collect(ProStatusFlowCollector(collector))
    }
}
