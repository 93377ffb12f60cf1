// Stand-in for the Stream Chat SDK's io.getstream.chat.android.client.channel.state.ChannelState
// (the SDK is not served): one channel's live state, kept up to date from the client's events.
package io.getstream.chat.android.client.channel.state

import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.ChannelData
import io.getstream.chat.android.models.ChannelUserRead
import io.getstream.chat.android.models.Config
import io.getstream.chat.android.models.Member
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.TypingEvent
import io.getstream.chat.android.models.User
import kotlinx.coroutines.flow.StateFlow

/**
 * Declares only part of the SDK's ChannelState, which also has flows such as loadingNewerMessages
 * and endOfNewerMessages for paging toward newer messages.
 */
interface ChannelState {
    val channelType: String
    val channelId: String
    val cid: String
    val channelData: StateFlow<ChannelData>
    val messages: StateFlow<List<Message>>
    val members: StateFlow<List<Member>>
    val membersCount: StateFlow<Int>
    val watchers: StateFlow<List<User>>
    val watcherCount: StateFlow<Int>
    val reads: StateFlow<List<ChannelUserRead>>
    val read: StateFlow<ChannelUserRead?>
    val unreadCount: StateFlow<Int>
    val typing: StateFlow<TypingEvent>
    val loading: StateFlow<Boolean>
    val loadingOlderMessages: StateFlow<Boolean>
    val endOfOlderMessages: StateFlow<Boolean>
    val channelConfig: StateFlow<Config>
    val muted: StateFlow<Boolean>
    val hidden: StateFlow<Boolean>
    fun toChannel(): Channel
}
