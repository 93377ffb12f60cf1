/*
 * Emits every UserConfigs downstream as its default tab name, sending null when communityConfig is
 * null rather than skipping.
 */
package pdb.app.community

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.UserConfigs

class DefaultTabFlowCollector(
    private val downstream: FlowCollector<String?>
) : FlowCollector<UserConfigs> {
    override suspend fun emit(value: UserConfigs) {
        downstream.emit(
            value.communityConfig?.defaultTab
        )
    }
}
