/*
 * Base for chat channel fragments, forwarding its constructor arguments to
 * BaseUserNoStateFragment. showChannelMenu builds a popup for a channel item with either mute or
 * unmute, plus leave. It anchors the popup to the given view and routes the chosen item to the
 * fragment's view model.
 */
package pdb.app.chat.channels

import android.view.Gravity
import android.view.View
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModel
import pdb.app.base.R
import app.base.ui.popup.MenuPopup
import app.base.ui.popup.MenuPopup.MenuItem
import pdb.app.common.BaseUserNoStateFragment
import unnamed.DpConverter
import unnamed.AppUtils
import unnamed.getColorCompat
import pdb.app.chat.R as ChatR
import pdb.app.wording.R as WordingR

abstract class BaseChannelFragment<T : BaseChannelViewModel>(
    @LayoutRes layoutResId: Int,
    val vm: Class<out ViewModel>,
    val activityModel: Boolean
) : BaseUserNoStateFragment<T>(layoutResId, vm, activityModel) {

    fun showChannelMenu(view: View, chatChannelItem: ChatListItem) {
        // Only ChatChannel items get a menu; other ChatListItem kinds return without showing
        // anything. The check also smart-casts the item, so isMuted can be read.
        if (chatChannelItem !is ChatListItem.ChatChannel) return
        val context = view.context
        val menuPopup = MenuPopup(context)

        // Exactly one of mute or unmute is added, depending on isMuted, so the menu offers the
        // opposite of the current state. Leave is always last.
        val menuItems = buildList {
            if (chatChannelItem.isMuted) {
                add(MenuItem(
                    id = R.id.common_unmute,
                    text = context.getString(WordingR.string.chat_channel_unmute),
                    icon = ChatR.drawable.ic_unmute,
                    color = getColorCompat(context, R.color.gray_02)
                ))
            } else {
                add(MenuItem(
                    id = R.id.common_mute,
                    text = context.getString(WordingR.string.chat_channel_mute),
                    icon = ChatR.drawable.ic_muet_24,
                    color = getColorCompat(context, R.color.gray_02)
                ))
            }
            // Leave reuses the common_delete id and the error colour. Its divider height is
            // converted to pixels with the view's context.
            add(MenuItem(
                id = R.id.common_delete,
                text = context.getString(WordingR.string.common_Leave),
                icon = R.drawable.ic_delete_bin,
                color = getColorCompat(context, R.color.sematic_error),
                dividerHeight = DpConverter.dpToPxWithContext(10, context)
            ))
        }
        // Ids are mapped back to view model calls. Delete only opens a dialog through
        // showDeleteDialog, while mute and unmute call setMuted directly with true or false.
        menuPopup.showMenuList(menuItems, gravity = Gravity.START, listener = {
            when (it.id) {
                R.id.common_delete -> {
                    viewModel.showDeleteDialog(context, chatChannelItem)
                }

                R.id.common_mute -> {
                    viewModel.setMuted(chatChannelItem, true)
                }

                R.id.common_unmute -> {
                    viewModel.setMuted(chatChannelItem, false)
                }
            }
        }).showAnchored(view, (AppUtils.getScreenWidth() * 0.16f).toInt(), DpConverter.dpToPx(-12))
    }
}
