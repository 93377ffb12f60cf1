package unnamed

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

/** The soft keyboard of an activity's window. */
object KeyboardUtils {
    /** Closes the keyboard opened for the focused view, if any. */
    fun hide(activity: Activity?) {
        if (activity == null) return
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Lets the keyboard resize the window ([adjustResize]) or leave the layout as it is. */
    fun setSoftInputMode(activity: Activity, adjustResize: Boolean) {
        activity.window.setSoftInputMode(
            if (adjustResize) WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            else WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )
    }
}
