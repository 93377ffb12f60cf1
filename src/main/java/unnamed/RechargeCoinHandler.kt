package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.im.api.IMAPI

class RechargeCoinHandler(
    private val scope: CoroutineScope,
    private val onSuccess: (messageId: String) -> Unit
) {

    /**
     * Only one event waits at a time; a newer one replaces it.
     */
    private var pendingEvent: RechargeEvent? = null

    suspend fun sendRead(messageId: String, isRetry: Boolean, chatId: String) {
        runCatching {
            val data = RepositoryExecutor.request(IMAPI::class.java) {
                it.checkMessageRead(messageId)
            }
            val error = data.error
            // On a first attempt, E40648 stores the pending event before recharge opens, so the
            // returning event can match it.
            when {
                error.code == "E40648" && !isRetry -> {
                    pendingEvent = RechargeEvent(
                        RechargeScene.ChatRead.key,
                        messageId,
                        chatId
                    )
                    Router.showRechargeCoin(
                        RechargeScene.ChatRead.key, messageId, chatId, !UserContext.isPremium()
                    )
                    error.markError()
                }

                error.code == "E40646" && isRetry -> {
                    Router.showBuyCoins()
                    error.markError()
                }

                else -> showToast(error = error)
            }
        }.onFailure {
            it.e()
        }.onSuccess {
            // Runs only when the block did not throw; failures are only logged.
            onSuccess.invoke(messageId)
        }
    }

    fun setPending(event: RechargeEvent) {
        pendingEvent = event
    }

    fun tryHandleEvent(event: RechargeEvent): Boolean {
        // All three fields must match, so with nothing pending this is false.
        val matched = event.messageId == pendingEvent?.messageId &&
                event.key == pendingEvent?.key &&
                event.chatId == pendingEvent?.chatId
        if (matched) {
            // Cleared before launching so a repeated event cannot start a second retry.
            pendingEvent = null
            scope.launch {
                sendRead(
                    messageId = event.messageId,
                    isRetry = true,
                    chatId = event.chatId
                )
            }
        }
        return matched
    }

}
