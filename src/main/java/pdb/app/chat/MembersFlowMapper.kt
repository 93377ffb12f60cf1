/*
 * Adapter for transformLatest that turns a channel state into member list and count pairs. combine
 * emits once both flows have values, and again whenever either changes.
 */
package pdb.app.chat

import io.getstream.chat.android.models.Member
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import io.getstream.chat.android.client.channel.state.ChannelState

object MembersFlowMapper {
    /** channel 状态 → 成员列表 + 成员数 */
    suspend operator fun invoke(collector: FlowCollector<Pair<List<Member>, Int>>, channel: ChannelState) {
        collector.emitAll(combine(channel.members, channel.membersCount, MembersWithCountCombiner::invoke))
    }
}
