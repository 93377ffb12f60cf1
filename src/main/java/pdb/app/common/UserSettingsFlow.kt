/*
 * Turns a flow of IRLSettings into a flow of UserConfigs by wrapping the downstream collector in
 * UserSettingsMapper, and re-collects source on each collect.
 */
package pdb.app.common

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import pdb.app.network.IRLSettings
import pdb.app.network.UserConfigs

private class UserSettingsFlow(
    private val source: Flow<IRLSettings>
) : Flow<UserConfigs> {
    override suspend fun collect(collector: FlowCollector<UserConfigs>) {
        source.collect(UserSettingsMapper(collector))
    }
}
