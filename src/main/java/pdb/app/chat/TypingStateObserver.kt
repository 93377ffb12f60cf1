/*
 * Typing pipeline: the latest channel's typing events pass the INSTANT filter and are drained
 * without a per-event action. TypingCompletionAction runs when the flow ends or is cancelled.
 */
package pdb.app.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.transformLatest
import io.getstream.chat.android.client.channel.state.ChannelState

object TypingStateObserver {
    /** typing 观察流水线 */
    suspend fun Flow<ChannelState>.observe(model: ChatViewModel) =
        TypingFilterFlow(transformLatest(ChannelStateMapper::invoke), model) // 过滤 instant 场景的 typing 事件
            .onCompletion(TypingCompletionAction(model))
            .collect()
}
