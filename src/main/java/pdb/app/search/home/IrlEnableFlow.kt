/*
 * Maps a flow of user configs to their IRL enable flag, collecting upstream through a new
 * IrlEnableMapper for each collector.
 */
package pdb.app.search.home

import pdb.app.network.UserConfigs
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IrlEnableFlow(private val upstream: Flow<UserConfigs>) : Flow<Boolean?> {

    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        upstream.collect(IrlEnableMapper(collector))
    }

}
