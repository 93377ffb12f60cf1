/*
 * Returns ChatRepository's chat client flow when invoked with an IMConnectData value.
 */
package pdb.app.inbox

import kotlinx.coroutines.flow.Flow
import pdb.app.im.api.IMConnectData
import unnamed.ChatRepository
import io.getstream.chat.android.client.ChatClient

class ConnectSourceCoroutine {
    suspend fun invoke(connectData: IMConnectData): Flow<ChatClient> {
        return ChatRepository.getClientFlow()
    }
}
