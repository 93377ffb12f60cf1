package unnamed

import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.client.channel.state.ChannelState

/** Whether the signed-in user created this channel (sent the request it started with). */
fun ChannelState.isOwnChannelFromState(): Boolean {
    val me = ChatClient.instance().getCurrentUser()?.id ?: return false
    return channelData.value.createdBy.id == me
}
