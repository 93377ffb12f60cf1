package pdb.app.search.home

import pdb.app.network.UserConfigs
import unnamed.Flow
import unnamed.FlowCollector

class IrlEnableFlow(private val upstream: Flow<UserConfigs>) : Flow<Boolean?> {

    /**
     * Re-collects upstream per collector, emitting each config's enable flag.
     */
    override suspend fun collect(collector: FlowCollector<Boolean?>) {
        upstream.collect(IrlEnableMapper(collector))
    }

}
