package unnamed

import android.content.Context
import app.base.ui.popup.MenuPopup
import pdb.app.base.R
import pdb.app.wording.R.string

/**
 * The "more" menu of a comment for the viewer [userId]: report (others'), share, edit (own),
 * delete (own), save, block (others'), pin or unpin when [isPin] is known (true: it is pinned), and
 * award (others', when [enableAward]).
 */
fun Comment.createMenuItems(
    context: Context,
    userId: String?,
    ignoreEdit: Boolean = false,
    ignoreShare: Boolean = false,
    ignoreBlock: Boolean = true,
    isPin: Boolean? = null,
    enableAward: Boolean = false,
): List<MenuPopup.MenuItem> {
    val mine = authorUserId() == userId
    val menus = mutableListOf<MenuPopup.MenuItem>()
    fun add(id: Int, text: Int, color: Int? = null) {
        menus += MenuPopup.MenuItem(id, context.getString(text), color = color)
    }
    if (isPin != null) {
        if (isPin) add(R.id.common_unpin, string.common_unpin) else add(R.id.common_pin, string.common_pin)
    }
    if (enableAward && !mine) add(R.id.common_award, string.common_award)
    if (!ignoreShare) add(R.id.common_share, string.common_share)
    add(R.id.common_save, string.common_save)
    if (mine) {
        if (!ignoreEdit) add(R.id.common_edit, string.common_edit)
        add(R.id.common_delete, string.common_delete, context.getColorCompat(R.color.sematic_error))
    } else {
        add(R.id.common_report, string.common_report)
        if (!ignoreBlock) add(R.id.common_block, string.common_block, context.getColorCompat(R.color.sematic_error))
    }
    return menus
}

/**
 * The "more" menu of a post or reply: the comment menu, with share left out when [canHide] (posts
 * and replies have no hide action, so no hide entry is added), blocking when [canBlock], and pin or
 * unpin when [canPin] is known (the caller passes it only where the server lets the viewer pin).
 * [isPostOp] and [enableAIReply] (whether the viewer has AI replies on) are taken as the callers
 * pass them.
 */
fun Comment.getMenuList(
    context: Context,
    userId: String?,
    canHide: Boolean = false,
    canBlock: Boolean = true,
    canPin: Boolean? = null,
    isPostOp: Boolean = false,
    enableAIReply: Boolean = false,
    enableAward: Boolean = false,
): List<MenuPopup.MenuItem> = createMenuItems(
    context,
    userId,
    ignoreShare = canHide,
    ignoreBlock = !canBlock,
    isPin = canPin,
    enableAward = enableAward,
)
