/*
 * Adapts a FlowCollector of nullable IRLSettings so it can receive UserConfigs, forwarding only
 * each value's irlSettings, which may be null.
 */
package pdb.app.user.irl.editor

import pdb.app.network.IRLSettings
import pdb.app.network.UserConfigs

import kotlinx.coroutines.flow.FlowCollector

class IrlSettingsCollector(private val collector: FlowCollector<IRLSettings?>) :
    FlowCollector<UserConfigs> {
    override suspend fun emit(value: UserConfigs) {
        collector.emit(value.irlSettings)
    }
}
