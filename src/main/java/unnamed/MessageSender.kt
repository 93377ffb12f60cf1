package unnamed

import pdb.app.im.api.ChatInfoData
import pdb.app.im.api.IMAPI

/** Opens a one-to-one chat with a user for sending them something: the chat's channel and token. */
object MessageSender {
    private val api by lazy { ApiProvider.retrofit().create(IMAPI::class.java) }

    /** Gets the chat with [userId] and hands it to [onSuccess]; a failed request throws. */
    suspend fun send(userId: String, onSuccess: (ChatInfoData) -> Unit) {
        val result = api.getChatInfo(userId)
        val data = result.data
        if (ErrorHandler.handle(result.error, showToast = true) || data == null) {
            throw IllegalStateException("no chat with $userId")
        }
        onSuccess(data)
    }
}
