/*
 * Wraps an upstream UserConfigs flow, so collecting it collects upstream once and
 * DefaultTabFlowCollector translates each value.
 */
package pdb.app.community

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.UserConfigs

class DefaultTabFlow(private val upstream: Flow<UserConfigs>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(DefaultTabFlowCollector(collector))
    }
}
