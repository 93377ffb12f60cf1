/*
 * Exposes a UserConfigs flow as a flow of default tab names, collecting the upstream through
 * DefaultTabCollector on every collection.
 */
package pdb.app.community

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.UserConfigs

class DefaultTabFlow(private val flow: Flow<UserConfigs>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(DefaultTabCollector(collector))
    }
}
