/*
 * Builds a tappable menu inside a scrollable popup and places it beside an anchor view. Call
 * showMenuList or showMenuItems first, since they set the content view, the horizontal gravity and
 * the click listener that computeAnchorPosition and onClick read later. Then call showAnchored or
 * showAnchoredWithProvider to display it. A tap on any item goes to the caller's listener and
 * closes the popup.
 */
package app.base.ui.popup

import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.widget.NestedScrollView

class MenuPopup(context: Context) : BasePopup(context), View.OnClickListener {

    data class MenuItem @JvmOverloads constructor(
        val id: Int,
        val text: String,
        @DrawableRes val icon: Int? = null,
        val color: Int? = null,
        val dividerHeight: Int = 0,
        val gravity: Int? = null,
        val textSize: Float = 17.0f,
        @ColorInt val iconTintColor: Int? = color
    )

    private var clickListener: View.OnClickListener? = null

    private var dismissListener: (() -> Unit)? = null

    /**
     * Only START and END shift the computed position; any other value leaves the menu as
     * positioned by the half-screen rule.
     */
    private var gravity = Gravity.CENTER

    fun showMenuList(
        menus: List<MenuItem>,
        @ColorInt color: Int? = null,
        gravity: Int = Gravity.CENTER,
        listener: View.OnClickListener? = null
    ): MenuPopup {
        this.gravity = gravity
        clickListener = listener

        val scrollView = NestedScrollView(this.context).apply {
            // Every item's click goes through this popup's onClick, so the caller's listener and
            // the closing step share one path.
            addView(menus.buildMenuLayout(this@MenuPopup.context, null) { this@MenuPopup.onClick(it) })
        }

        contentView = scrollView

        return this
    }

    fun showMenuItems(
        menus: Array<MenuItem>,
        @ColorInt color: Int? = null,
        gravity: Int = Gravity.CENTER,
        listener: View.OnClickListener? = null
    ): MenuPopup {
        return showMenuList(menus.asList(), color, gravity, listener)
    }

    fun showAnchored(
        anchorView: View,
        offsetX: Int = 0,
        offsetY: Int = 0,
        dismiss: (() -> Unit)? = null
    ): MenuPopup {
        showAtAnchor(anchorView, 0.3f, offsetX = offsetX, offsetY = offsetY)
        dismissListener = dismiss
        return this
    }

    fun showAnchoredWithProvider(
        anchorView: View,
        offsetX: Int = 0,
        offsetY: Int = 0,
        anchorGap: Int = 0,
        positionProvider: (View) -> Point,
        dismiss: (() -> Unit)? = null
    ): MenuPopup {
        showAtAnchor(
            anchorView,
            0.3f,
            anchorGap,
            offsetX = offsetX,
            offsetY = offsetY,
            positionProvider = positionProvider
        )
        dismissListener = dismiss
        return this
    }

    // Centres the popup on the anchor, opening leftwards when the anchor sits in the right half of the screen.
    override fun computeAnchorPosition(attachedView: View): Point {
        val wrapSize = super.computeAnchorPosition(attachedView)
        // Falls back to 0 when there is no content view, so in either branch the menu's left edge
        // lands at the anchor's centre.
        val width = contentView?.measuredWidth ?: 0
        // Example: anchor x 800 on a 1080-wide screen, anchor width 100, content width 300 gives
        // 800 + 50 - 300 = 550, putting the menu's right edge at the anchor's centre; END then
        // adds 50, giving 600.
        if (wrapSize.x > screenSize.x / 2) {
            wrapSize.x = wrapSize.x + attachedView.width / 2 - width
        } else {
            wrapSize.x = wrapSize.x + attachedView.width / 2
        }
        if (gravity == Gravity.END) {
            wrapSize.x += attachedView.width / 2
        } else if (gravity == Gravity.START) {
            wrapSize.x -= attachedView.width / 2
        }
        return wrapSize
    }

    override fun onClick(v: View?) {
        clickListener?.onClick(v)
        // The caller's listener runs before the popup closes.
        dismiss()
    }

    override fun onDismiss() {
        super.onDismiss()
        dismissListener?.invoke()
        // Cleared after running so one show call's callback fires at most once.
        dismissListener = null
    }
}
