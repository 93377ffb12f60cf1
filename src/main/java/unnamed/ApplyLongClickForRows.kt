package unnamed

import android.view.View
import app.base.ui.popup.MenuPopup

/**
 * Shows the long-press menu of a text row (copy, translate) at this view; the chosen action's id
 * and the row's [position] go to [onAction].
 */
fun View.applyLongClickForRows(position: Int, onAction: (actionId: Int, position: Int) -> Unit) {
    val menus = listOf(
        MenuPopup.MenuItem(pdb.app.base.R.id.common_copy, context.getString(pdb.app.wording.R.string.copy)),
        MenuPopup.MenuItem(pdb.app.base.R.id.translate_via_google, context.getString(pdb.app.wording.R.string.translate)),
    )
    val popup = MenuPopup(context)
    popup.showMenuList(menus, listener = View.OnClickListener { v ->
        popup.dismiss()
        onAction(v.id, position)
    }).showAnchored(this)
}
