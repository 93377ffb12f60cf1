/*
 * Emits each config's enable flag; it is null when irlSettings is missing, so downstream sees
 * true, false or null.
 */
package pdb.app.search.home

import pdb.app.network.UserConfigs
import kotlinx.coroutines.flow.FlowCollector

class IrlEnableMapper(
    private val collector: FlowCollector<Boolean?>,
) : FlowCollector<UserConfigs> {

    override suspend fun emit(userConfigs: UserConfigs) =
        collector.emit(userConfigs.irlSettings?.enable)

}
