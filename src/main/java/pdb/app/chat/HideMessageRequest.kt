/*
 * Flags a chat message through the Stream client from ImManager with no reason and empty extra
 * data; enqueue sends it without waiting for the outcome.
 */
package pdb.app.chat

import io.getstream.chat.android.models.Message
import unnamed.ImManager
import unnamed.MapUtil

class HideMessageRequest(private val message: Message) {
    suspend operator fun invoke() {
        val clientState = ImManager.initClientOrDefault()
        clientState.flagMessage(message.id, null, MapUtil.emptyMap()).enqueue()
    }
}
