/*
 * Adapter for transformLatest that pushes a channel state's typing flow into the collector.
 * emitAll suspends until a newer channel state cancels it.
 */
package pdb.app.chat

import io.getstream.chat.android.models.TypingEvent
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import io.getstream.chat.android.client.channel.state.ChannelState

object ChannelStateMapper {
    /** channel 状态 → typing 事件流 */
    suspend operator fun invoke(collector: FlowCollector<TypingEvent>, state: ChannelState) {
        collector.emitAll(state.typing)
    }
}
