/*
 * Writes message updates into the in-memory state of the message's channel and thread. saveMessage
 * stamps the message with the client's current status. saveMessageResult takes the server's copy
 * marked COMPLETED on success, or the local message with the error attached on failure. Both then
 * upsert into channel state and update thread state, skipping either one when its lookup returns
 * null.
 */
package unnamed

import io.getstream.result.Result as CallResult
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.SyncStatus

class ChatMessageUpdater(
	private val logic: ChatLogic,
	private val clientState: ClientState,
) : MessageUpdateHandler {

	override suspend fun saveMessage(message: Message) {
		// 按客户端当前状态更新消息，再写入频道和线程的状态
		val finalMessage = MessageUtils.withClientStatus(message, clientState.currentStatus())
		logic.channelForMessage(finalMessage)?.channelState()?.upsertMessage(finalMessage)
		logic.threadForMessage(finalMessage)?.threadState()?.updateMessage(finalMessage)
	}

	override suspend fun saveMessageResult(message: Message, result: CallResult<*>) {
		// 成功时标记为已同步，失败时按错误更新原消息
		val finalMessage = when (result) {
			is CallResult.Success -> (result.value as Message).copy(
				syncStatus = SyncStatus.COMPLETED
			)
			is CallResult.Failure -> MessageUtils.withError(message, result.error)
		}
		logic.channelForMessage(finalMessage)?.channelState()?.upsertMessage(finalMessage)
		logic.threadForMessage(finalMessage)?.threadState()?.updateMessage(finalMessage)
	}
}
