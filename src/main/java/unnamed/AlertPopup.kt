package unnamed

import android.content.Context
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes

/**
 * The Connect feed's alert: a title, optional content and icon, and a row of actions; a tap on an
 * action calls [onClick] with the action's view (its id is the action id). Shown by [AppAlertDialog].
 */
class AlertPopup(
    context: Context,
    title: CharSequence?,
    content: CharSequence? = null,
    @DrawableRes icon: Int? = null,
    onClick: ((View) -> Unit)? = null,
) {
    /** An action button; [background] is its background colour (0 for none). */
    data class Action(
        @IdRes val id: Int,
        val text: String,
        @ColorInt val color: Int? = null,
        @ColorInt val background: Int? = null,
    )

    private val dialog = AppAlertDialog(
        context,
        title = title,
        content = content,
        iconRes = icon,
        clickListener = onClick?.let { callback -> View.OnClickListener { callback(it) } },
    )

    fun setActions(actions: Array<Action>): AlertPopup {
        dialog.addActionsArray(
            actions.map {
                AppAlertDialog.AlertAction(it.id, it.text, it.color, backgroundColor = it.background)
            }.toTypedArray()
        )
        return this
    }

    fun show() = dialog.show()
}
