package unnamed

import android.view.View
import app.base.ui.popup.MenuPopup
import pdb.app.repo.user.UserItem
import pdb.app.wording.R as WordingR

/**
 * The follow button of a user row: a user already followed (or requested) is unfollowed only after
 * the "Unfollow" entry of a menu at [anchor] is picked; anyone else is followed at once. [action]
 * gets [myUid] and does the request.
 */
fun showUnfollowPopup(item: UserItem, anchor: View, myUid: String, action: (String) -> Unit) {
    val status = item.followStatus()
    if (status != "following" && status != "friends" && status != "requested") {
        action(myUid)
        return
    }
    val context = anchor.context
    MenuPopup(context).showMenuList(
        listOf(
            MenuPopup.MenuItem(
                id = pdb.app.base.R.id.tab_user_following,
                text = context.getString(WordingR.string.common_Unfollow),
                color = context.getColorCompat(pdb.app.base.R.color.sematic_error),
            )
        )
    ) { action(myUid) }.showAnchored(anchor)
}

/** [showUnfollowPopup] for the user of [session]. */
fun showUnfollowPopup(item: UserItem, anchor: View, session: UserSession, action: (String) -> Unit) =
    showUnfollowPopup(item, anchor, session.userId, action)
