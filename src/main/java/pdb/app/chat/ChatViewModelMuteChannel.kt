/*
 * Mutes or unmutes a channel by its type and id through the client taken from ImManager's flow,
 * suspending until that call finishes.
 */
package pdb.app.chat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.withContext
import io.getstream.chat.android.models.Channel
import unnamed.ImManager

suspend fun ChatViewModel.muteChannel(isMute: Boolean, channel: Channel) {
    // Only the current client is used.
    ImManager.clientFlow.take(1)
        .transform {
            // The call is awaited on Dispatchers.IO, and the bare collect() only drives the flow,
            // so its result is dropped.
            emit(withContext(Dispatchers.IO) {
                if (isMute) {
                    it.muteChannel(channel.type, channel.id)
                        .await()
                } else {
                    it.unmuteChannel(channel.type, channel.id)
                        .await()
                }
            })
        }.collect()
}
