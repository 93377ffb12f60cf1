/*
 * Filters a flow of connect data, passing on only items whose enableConnect() returns true.
 */
package pdb.app.inbox

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.im.api.IMConnectData

class ConnectEnabledFlow(private val source: Flow<IMConnectData>): Flow<IMConnectData> {
    override suspend fun collect(collector: FlowCollector<IMConnectData>) {
        source.collect { data ->
            if (data.enableConnect()) {
                collector.emit(data)
            }
        }
    }
}
