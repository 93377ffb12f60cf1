package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows and hides the soft keyboard.
 */
object InputMethodHelper {

    private fun manager(context: Context): InputMethodManager? =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    /** Opens the keyboard for [view], which should already have focus. */
    @JvmStatic
    fun showSoftInput(view: View) {
        manager(view.context)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Opens the keyboard for the focused view of [activity]. */
    @JvmStatic
    fun showSoftInput(activity: Activity?) {
        val view = activity?.currentFocus ?: activity?.window?.decorView ?: return
        showSoftInput(view)
    }

    @JvmStatic
    fun hideSoftInput(view: View) {
        manager(view.context)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Closes the keyboard of [activity], whatever view has focus. */
    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        val view = activity?.currentFocus ?: activity?.window?.decorView ?: return
        hideSoftInput(view)
    }
}
