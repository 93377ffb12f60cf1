/*
 * Adapts a UserConfigs flow into a flow of each config's urlConfig. Every value is passed on as
 * the source produces it, null included.
 */
package pdb.app.user.setting

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import pdb.app.network.UserConfigs
import pdb.app.network.UserUrlConfig

class UrlConfigFlow(private val source: Flow<UserConfigs>) : Flow<UserUrlConfig?> {

    override suspend fun collect(collector: FlowCollector<UserUrlConfig?>) {
        source.collect {
            collector.emit(it.urlConfig)
        }
    }
}
