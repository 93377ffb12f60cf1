/*
 * Sends happy bubble messages through a Retrofit bubble service and handles the server asking for
 * coins. On error code E40649 it keeps the bubble and message under a fresh id, opens the recharge
 * sheet with that id and shows the error. An event-bus watcher started at construction waits for a
 * CoinGetEvent with that id and the bubble scene. It then resends the kept bubble with coin use
 * allowed and clears it. A success toast shows only when handleError returns false.
 */
package pdb.app.profilebase.onlines

import androidx.lifecycle.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessResource
import pdb.app.common.UserViewModel
import pdb.app.repo.BubbleMessage
import pdb.app.repo.common.HappyBubble
import pdb.app.wording.R
import unnamed.ApiProvider
import unnamed.BubbleService
import unnamed.CoinGetEvent
import unnamed.EventBusPoster
import unnamed.PendingBubble
import unnamed.RechargeType
import unnamed.handleError
import unnamed.logError
import unnamed.randomUuid
import unnamed.showError

abstract class HappyBubbleViewModel : UserViewModel() {
    private val bubbleService by lazy { ApiProvider.retrofit().create(BubbleService::class.java) }

    /**
     * Holds at most one bubble, so a second E40649 replaces it and an event for the earlier id no
     * longer matches.
     */
    private var pendingBubble: PendingBubble? = null

    init {
        launch {
            // Resend the pending bubble once the coin sheet posts its paid event for it
            EventBusPoster.watch { event ->
                if (event is CoinGetEvent && event.id == pendingBubble?.id && event.scene == RechargeType.Bubble.key) {
                    pendingBubble?.let {
                        sendBubble(it.bubble, it.message, true)
                    }
                    // Cleared after the resend so a repeated event for the same id does nothing.
                    pendingBubble = null
                }
            }
        }
    }

    fun sendBubble(bubble: HappyBubble, message: String, allowConsumeCoins: Boolean = false) {
        launch {
            val response = withContext(Dispatchers.IO) {
                bubbleService.send(BubbleMessage(bubble.filter, message, allowConsumeCoins))
            }
            when {
                response.error?.code == "E40649" -> {
                    // Keep the bubble so it can be resent after recharging
                    pendingBubble = PendingBubble(randomUuid(), bubble, message)
                    Router.showRechargeCoin(RechargeType.Bubble.key, pendingBubble!!.id)
                    showError(response.error)
                }
                // Only a bubble the server took is told as sent.
                !handleError(response.error) -> AppToast.showSuccessResource(R.string.happy_bubbles_all_sent_toast)
            }
        }.invokeOnCompletion {
            it?.logError()
        }
    }
}
