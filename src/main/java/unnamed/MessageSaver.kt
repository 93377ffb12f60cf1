/*
 * Stores a message through the message repository, then sets it as the last message of the channel
 * named by the message's own cid.
 */
package unnamed

import io.getstream.chat.android.models.Message

class MessageSaver(private val messageRepository: MessageRepository, private val channelRepository: ChannelRepository) : MessageHandler {
    override suspend fun saveMessage(cid: String, messageId: String, rawData: Message) {
        messageRepository.insertMessage(rawData)
        channelRepository.updateLastMessage(rawData.cid, rawData)
    }
}
