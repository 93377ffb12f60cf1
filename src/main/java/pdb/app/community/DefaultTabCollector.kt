/*
 * Maps each user config emission to the community default tab name, forwarding null when there is
 * no community config.
 */
package pdb.app.community

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.UserConfigs

class DefaultTabCollector(private val collector: FlowCollector<String?>) : FlowCollector<UserConfigs> {
    override suspend fun emit(value: UserConfigs) {
        val tabName = value.communityConfig?.defaultTab
        collector.emit(tabName)
    }
}
