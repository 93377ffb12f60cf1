/*
 * Watches the channel for the given cid through the chat client, passing a fixed 50 and the view
 * model's scope.
 */
package pdb.app.chat

import androidx.lifecycle.viewModelScope
import io.getstream.chat.android.client.ChatClient
import unnamed.ChatClientExtensions

suspend fun ChannelQueryFunction(
    client: ChatClient,
    cid: String,
    model: ChatViewModel
) = ChatClientExtensions.watchChannelState(
    client,
    cid,
    50,
    model.viewModelScope
)
