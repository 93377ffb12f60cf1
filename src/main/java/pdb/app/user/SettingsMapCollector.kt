/*
 * Forwards only the irlSettings of each config downstream, null included, so consumers must handle
 * missing settings.
 */
package pdb.app.user

import pdb.app.network.IRLSettings
import pdb.app.network.UserConfigs
import kotlinx.coroutines.flow.FlowCollector

class SettingsMapCollector(private val collector: FlowCollector<IRLSettings?>) : FlowCollector<UserConfigs> {

    override suspend fun emit(value: UserConfigs) {
        val settings = value.irlSettings
        collector.emit(settings)
    }

}
