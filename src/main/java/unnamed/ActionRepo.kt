package unnamed

import io.getstream.chat.android.client.ChatClient
import kotlinx.coroutines.CoroutineScope

/** A chat request channel was opened (consumed) from the list named [from]. */
data class ActionEvent(val cid: String, val from: String) : BusEvent

/**
 * Chat requests the user has opened from a list: opening one marks its channel read and tells
 * the other screens; the channels opened elsewhere are learnt from their [ActionEvent]s.
 */
class ActionRepo(private val scope: CoroutineScope) {

    private val consumed = mutableSetOf<String>()

    fun isConsumed(cid: String): Boolean = cid in consumed

    fun handle(event: ActionEvent) {
        consumed += event.cid
    }

    suspend fun consume(cid: String, allowConsumeCoins: Boolean, from: String) {
        if (cid in consumed) return
        val result = runCatching { ChatClient.instance().channel(cid).markRead().await() }.getOrNull()
        if (result?.isSuccess == true) {
            consumed += cid
            EventBus.post(ActionEvent(cid, from))
        }
    }
}
