/*
 * Collector that drops typing events while the chat type is INSTANT and forwards the rest. The
 * type is read on each emit, so a switch applies mid-stream.
 */
package pdb.app.chat

import io.getstream.chat.android.models.TypingEvent
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.im.api.ChatType

/** 过滤 instant 场景的 typing 事件 */
class TypingFilterCollector(private val downstream: FlowCollector<TypingEvent>, private val model: ChatViewModel) : FlowCollector<TypingEvent> {
    override suspend fun emit(value: TypingEvent) {
        if (model.chatType.value != ChatType.INSTANT) {
            downstream.emit(value)
        }
    }
}
