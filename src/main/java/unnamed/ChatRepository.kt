package unnamed

import io.getstream.chat.android.client.ChatClient
import kotlinx.coroutines.flow.Flow

/** The chat client source the inbox reads; ImManager connects the client and holds its flow. */
object ChatRepository {
    fun getClientFlow(): Flow<ChatClient> = ImManager.clientFlow
}
