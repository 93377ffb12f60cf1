/*
 * Forwards every value of the state's primaryState flow into this collector, suspending until that
 * flow completes.
 */
package pdb.app.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import unnamed.ChannelStateValue

internal suspend fun FlowCollector<Any?>.primaryStateCollector(state: ChannelStateValue) =
  emitAll(state.primaryState)
