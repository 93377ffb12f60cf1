/*
 * Presents a Flow of UserConfigs as a Flow of nullable IRLSettings; it collects the source through
 * IrlSettingsCollector, so each upstream item yields one settings value.
 */
package pdb.app.user.irl.editor

import pdb.app.network.IRLSettings
import pdb.app.network.UserConfigs

import kotlinx.coroutines.flow.FlowCollector

class IrlSettingsFlow(private val flow: kotlinx.coroutines.flow.Flow<UserConfigs>) :
    kotlinx.coroutines.flow.Flow<IRLSettings?> {
    override suspend fun collect(collector: FlowCollector<IRLSettings?>) {
        flow.collect(IrlSettingsCollector(collector))
    }
}
