package app.base.ui.popup

import android.content.Context
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

/**
 * A popup window shown next to an anchor view, dimming what lies behind it; subclasses set
 * [contentView] and may move the position ([computeAnchorPosition]).
 */
open class BasePopup(val context: Context) : PopupWindow.OnDismissListener {

    private val window = PopupWindow(context).apply {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(0))
        setOnDismissListener(this@BasePopup)
    }

    var contentView: View?
        get() = window.contentView
        set(value) {
            window.contentView = value
        }

    /** The screen size in pixels. */
    val screenSize: Point
        get() = context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }

    val isShowing: Boolean
        get() = window.isShowing

    /** Where the popup's top-left goes: by default the anchor's left edge, just below it. */
    open fun computeAnchorPosition(attachedView: View): Point {
        val location = IntArray(2)
        attachedView.getLocationOnScreen(location)
        return Point(location[0], location[1] + attachedView.height)
    }

    /** Shows the popup at the anchor, dimming the screen behind it by [dimAmount] (0..1). */
    fun showAtAnchor(
        anchor: View,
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
        val position = positionProvider?.invoke(anchor) ?: computeAnchorPosition(anchor)
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, position.x + offsetX, position.y + anchorGap + offsetY)
        dimBehind(dimAmount)
    }

    private fun dimBehind(dimAmount: Float) {
        if (dimAmount <= 0f) return
        val root = window.contentView?.rootView ?: return
        val params = root.layoutParams as? WindowManager.LayoutParams ?: return
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        params.dimAmount = dimAmount
        (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.updateViewLayout(root, params)
    }

    fun dismiss() {
        window.dismiss()
    }

    override fun onDismiss() {
    }
}
