package unnamed

import androidx.fragment.app.Fragment
import pdb.app.base.wigets.AppTopBar
import pdb.app.common.UserContext

/**
 * Puts the signed-in user's inbox action (with its unread badge) into a home tab's top bar.
 * [userViewModel] is the host's user view model.
 */
object AppTopBarUserHelper {
    fun bind(topBar: AppTopBar, fragment: Fragment, userViewModel: Any?, tintColorRes: Int, onClick: () -> Unit) {
        val userContext = UserContext.getCurrent() ?: return
        UnreadCountBinder.bindUnreadCount(topBar, fragment, userContext, tintColorRes) {
            onClick()
            pdb.app.base.router.Router.toInbox()
        }
    }
}
