/*
 * Works as the collector side of UserSettingsFlow, where each emit suspends until the downstream
 * collector has handled the converted value.
 */
package pdb.app.common

import kotlinx.coroutines.flow.FlowCollector

import pdb.app.network.IRLSettings
import pdb.app.network.UserConfigs

/**
 * 将 IRLSettings 包装为只含该设置的 UserConfigs
 */
internal class UserSettingsMapper(
    private val collector: FlowCollector<UserConfigs>
) : FlowCollector<IRLSettings> {
    override suspend fun emit(value: IRLSettings) {
        collector.emit(UserConfigs(irlSettings = value))
    }
}
