/*
 * Exposes a UserConfigs flow as a flow of its IRL enable flag, by collecting the source through
 * IrlEnableCollector.
 */
package pdb.app.user.setting

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.UserConfigs

class IrlEnableFlow(private val source: Flow<UserConfigs>) : Flow<Boolean?> {
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        source.collect(IrlEnableCollector(collector))
    }
}
