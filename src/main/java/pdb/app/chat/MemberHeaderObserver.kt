/*
 * Header pipeline: each channel state yields member/count pairs for MemberHeaderUpdater.
 * collectLatest cancels an unfinished update when a newer pair arrives.
 */
package pdb.app.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.transformLatest
import io.getstream.chat.android.client.channel.state.ChannelState

object MemberHeaderObserver {
    /** Member / Header 刷新流水线 */
    suspend fun Flow<ChannelState>.observe(model: ChatViewModel) = transformLatest(MembersFlowMapper::invoke)      // 按最新 channel 取成员列表与成员数
        .collectLatest(MemberHeaderUpdater(model)::invoke) // 更新群头部或单聊 badge
}
