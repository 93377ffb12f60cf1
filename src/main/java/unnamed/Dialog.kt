package unnamed

import android.content.Context
import android.view.View
import androidx.annotation.IdRes

/**
 * An alert with a title, content and a column of actions; a tap on an action calls [onClick] with
 * the action's view (its id is the action id) and closes the alert unless the action keeps it open.
 */
class Dialog(
    context: Context,
    title: CharSequence?,
    content: CharSequence?,
    private val onClick: ((View) -> Unit)? = null,
) {
    data class Action(
        @IdRes val id: Int,
        val text: String,
        val dismissOnClick: Boolean = true,
    )

    private val dialog = AppAlertDialog(
        context,
        title = title,
        content = content,
        clickListener = onClick?.let { callback -> View.OnClickListener { callback(it) } },
    )

    fun setActions(vararg actions: Action): Dialog {
        dialog.addActions(actions.map { AppAlertDialog.AlertAction(it.id, it.text) })
        actions.filterNot { it.dismissOnClick }.forEach { action ->
            dialog.actionsLayout.findViewById<View>(action.id)?.setOnClickListener { onClick?.invoke(it) }
        }
        return this
    }

    fun showDialog() = dialog.show()
}
