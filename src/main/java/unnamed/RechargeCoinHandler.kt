/*
 * Marks a chat message as read. On certain error codes it sends the user to recharge or buy coins
 * and keeps one pending event, so that a matching recharge result can retry the read.
 * tryHandleEvent clears that event and relaunches sendRead in scope with isRetry set to true.
 */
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

    private var pendingEvent: CoinGetEvent? = null

    suspend fun sendRead(messageId: String, isRetry: Boolean, chatId: String) {
        runCatching {
            val data = RepositoryExecutor.request(IMAPI::class.java) {
                it.checkMessageRead(messageId)
            }
            val error = data.error
            when {
                // E40648 opens recharge only on the first attempt, so a retry that fails the same
                // way goes to handleError instead of looping.
                error.code == "E40648" && !isRetry -> {
                    pendingEvent = CoinGetEvent(
                        RechargeType.ChatRead.key,
                        messageId,
                        chatId
                    )
                    Router.showRechargeCoin(
                        RechargeType.ChatRead.key, messageId, chatId, !UserContext.isPremium()
                    )
                    error.handleError(showToast = false)
                }

                error.code == "E40646" && isRetry -> {
                    Router.showBuyCoins()
                    error.handleError(showToast = false)
                }

                else -> handleError(error = error)
            }
        }.onFailure {
            it.logError()
        }.onSuccess {
            // This runs whenever the block does not throw, even after an error code was handled
            // above.
            onSuccess.invoke(messageId)
        }
    }

    fun setPending(event: CoinGetEvent) {
        pendingEvent = event
    }

    fun tryHandleEvent(event: CoinGetEvent): Boolean {
        // All three fields must match. Because a match clears pendingEvent before relaunching, a
        // repeated event does not trigger a second retry.
        val matched = event.id == pendingEvent?.id &&
                event.scene == pendingEvent?.scene &&
                event.tag == pendingEvent?.tag
        if (matched) {
            pendingEvent = null
            scope.launch {
                sendRead(
                    messageId = event.id,
                    isRetry = true,
                    chatId = event.tag
                )
            }
        }
        return matched
    }

}
