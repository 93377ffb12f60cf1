/*
 * Feeds each chat event from the event bus to a handler bound to this chat's intent data, model
 * and owner.
 */
package pdb.app.chat

import androidx.lifecycle.LifecycleOwner
import pdb.app.im.api.ChatIntentData
import unnamed.EventBus

suspend fun ChatEventCollector(
    data: ChatIntentData,
    model: ChatViewModel,
    owner: LifecycleOwner
) {
    EventBus.watch(action = ChatEventHandler(data, model, owner))
}
