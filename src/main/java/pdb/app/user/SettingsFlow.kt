/*
 * Adapts a flow of user configs into a flow of their optional IRL settings, with one emission per
 * upstream config.
 */
package pdb.app.user

import pdb.app.network.IRLSettings
import pdb.app.network.UserConfigs
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsFlow(private val upstream: Flow<UserConfigs>) : Flow<IRLSettings?> {

    override suspend fun collect(collector: FlowCollector<IRLSettings?>) {
        upstream.collect(SettingsMapCollector(collector))
    }

}
