/*
 * Re-emits every value of the holder's channel flow into the collector and suspends until that
 * flow completes.
 */
package pdb.app.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import unnamed.ChannelStateHolder

suspend fun CombineFlowCollector(collector: FlowCollector<Any?>, holder: ChannelStateHolder) {
    val flow = holder.channelFlow()
    collector.emitAll(flow)
}
