/*
 * Flow that routes its source through TypingFilterCollector each time it is collected, so every
 * collector gets the INSTANT filter.
 */
package pdb.app.chat

import io.getstream.chat.android.models.TypingEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** 过滤 instant 场景的 typing 事件 */
class TypingFilterFlow(private val source: Flow<TypingEvent>, private val model: ChatViewModel) : Flow<TypingEvent> {
    override suspend fun collect(collector: FlowCollector<TypingEvent>) {
        source.collect(TypingFilterCollector(collector, model))
    }
}
