/*
 * Takes the channel data of each emitted channels state, pulls group chat ids from it, and passes
 * those ids to model.loadChannel through the unnamed flow helpers.
 */
package pdb.app.chat

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import pdb.app.im.api.ChatIntentData
import unnamed.ChannelsStateData
import kotlinx.coroutines.flow.Flow
import unnamed.chunkedFlow
import unnamed.emitAllTo
import unnamed.firstWithFlow
import unnamed.getGroupChatId
import unnamed.mapFlow
import unnamed.mapNotNullFlow

suspend fun collectChatChannelIds(
    stateFlow: Flow<ChannelsStateData>,
    model: ChatViewModel,
    context: Context,
    owner: LifecycleOwner,
    data: ChatIntentData
) {
    // Entries whose getGroupChatId gives null are dropped before chunking, and the last
    // loadChannel argument is always false here.
    stateFlow
        .mapFlow { state -> emitAllTo(state.channelData) }
        .mapNotNullFlow { it.getGroupChatId() }
        .chunkedFlow(1)
        .firstWithFlow { id ->
            model.loadChannel(id, context, owner, data, false)
        }
}
