package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import pdb.app.common.UserContext

/** The badges a home tab's top bar shows: the unread inbox count and whether the user centre has news. */
data class BadgeState(val inboxCount: Int, val hasNewBadge: Boolean)

/**
 * The signed-in user's badges as one flow: the inbox's unread notifications (as the Compose top bar's
 * inbox icon counts them) and the "UserCoin" node of the status tree (coin check-in, invite packs)
 * that marks news in the user centre.
 */
class BadgeStore(private val context: UserContext) {

    fun states(): Flow<BadgeState> =
        combine(context.inboxRepo().summaryFlow(), context.getStatusTree().state) { summary, _ ->
            BadgeState(summary.allNotify(), context.getStatusTree().getBadge("UserCoin") > 0)
        }

    /** Calls [action] with each new value [selector] takes from the badges. */
    suspend fun <R> collectSelected(selector: (BadgeState) -> R, action: suspend (R) -> Unit) {
        states().map(selector).distinctUntilChanged().collect { action(it) }
    }

    suspend fun <R> observe(selector: (BadgeState) -> R, action: suspend (R) -> Unit) =
        collectSelected(selector, action)
}
