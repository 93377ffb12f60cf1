/*
 * Dims the window behind a popup by adding the dim flag to its root view's window layout params
 * and pushing them to the window manager.
 */
package unnamed

import android.content.Context
import android.view.WindowManager
import android.widget.PopupWindow

/**
 * Dims what is behind this shown popup by [amount] (0 none, 1 black).
 */
fun PopupWindow.dimBackground(amount: Float = 0.5f) {
    val container = contentView?.rootView ?: return
    // Returns without change when there is no content view or its root carries no window layout
    // params.
    val params = container.layoutParams as? WindowManager.LayoutParams ?: return
    params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
    params.dimAmount = amount
    val windowManager = container.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    windowManager.updateViewLayout(container, params)
}
