/*
 * Forwards each UserConfigs emission's IRL enable flag, which may be null, to the wrapped
 * collector.
 */
package pdb.app.user.setting

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.UserConfigs

class IrlEnableCollector(private val collector: FlowCollector<Boolean?>) : FlowCollector<UserConfigs> {
    override suspend fun emit(value: UserConfigs) {
        collector.emit(value.irlSettings?.enable)
    }
}
