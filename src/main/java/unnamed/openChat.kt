package unnamed

import pdb.app.im.api.IMAPI

/**
 * Asks the server for the chat with [userId] (made when there is none yet; [source] tells where it
 * was started from) and opens its screen. A server error is thrown.
 */
suspend fun openChat(userId: String, source: String? = null) {
    val response = RepositoryExecutor.execute<IMAPI, _> { createChat(IMAPI.StartChatBody(userId, source)) }
    ErrorHandler.throwIfError(response.error)
    ImManager.openChatOrDefault(response.data.toChatIntentData())
}
