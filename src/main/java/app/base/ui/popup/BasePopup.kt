package app.base.ui.popup

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import unnamed.setPopupDimAmount

/**
 * A focusable popup that wraps its content, closes on an outside touch and opens beside an
 * anchor view, dimming the window behind it.
 */
open class BasePopup(val context: Context) : PopupWindow(context), PopupWindow.OnDismissListener {

    /** The screen size in pixels, x the width and y the height. */
    protected val screenSize: Point
        get() = context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }

    init {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setOnDismissListener(this)
    }

    /**
     * Where the popup's top-left corner goes: under the anchor's left edge, or above the anchor
     * when the content would run past the bottom of the screen.
     */
    open fun computeAnchorPosition(attachedView: View): Point {
        val location = IntArray(2)
        attachedView.getLocationOnScreen(location)
        val contentHeight = contentView?.measuredHeight ?: 0
        val below = location[1] + attachedView.height
        val y = if (below + contentHeight > screenSize.y) location[1] - contentHeight else below
        return Point(location[0], y)
    }

    fun showAtAnchor(
        anchorView: View,
        dimAmount: Float,
        anchorGap: Int = 0,
        offsetX: Int = 0,
        offsetY: Int = 0,
        positionProvider: ((View) -> Point)? = null
    ) {
        contentView?.measure(
            View.MeasureSpec.makeMeasureSpec(screenSize.x, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(screenSize.y, View.MeasureSpec.AT_MOST)
        )
        val position = positionProvider?.invoke(anchorView) ?: computeAnchorPosition(anchorView)
        showAtLocation(anchorView, Gravity.NO_GRAVITY, position.x + offsetX, position.y + anchorGap + offsetY)
        setPopupDimAmount(dimAmount)
    }

    override fun onDismiss() {
    }
}
