/*
 * Wraps one IMConnectData value in a cold flow that emits it once per collection and then
 * completes.
 */
package pdb.app.inbox

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pdb.app.im.api.IMConnectData

object ConnectDataToFlowMapper : Function1<IMConnectData, Flow<IMConnectData>> {
    override fun invoke(connectData: IMConnectData): Flow<IMConnectData> {
        return flow {
            emit(connectData)
        }
    }
}
