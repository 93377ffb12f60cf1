package unnamed

import android.content.Context
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showWarningMessage
import pdb.app.wording.R

/**
 * Whether the user may reply in this board. A banned user may not; a board that only lets members
 * post asks the user to join first (its constraints name "join"). A refusal is explained with a
 * warning toast and returns false.
 */
fun BoardItem.checkReplyConsent(context: Context): Boolean {
    if (isBanned()) {
        AppToast.showWarningMessage(context.getString(R.string.join_board_to_reply))
        return false
    }
    val needsJoin = boardConstraints().orEmpty().any { it.contains("join", ignoreCase = true) }
    if (needsJoin && joinState() != 2) {
        AppToast.showWarningMessage(context.getString(R.string.join_board_to_reply))
        return false
    }
    return true
}
