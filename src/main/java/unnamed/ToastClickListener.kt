package unnamed

import android.app.Activity
import android.view.View

/**
 * Called when the user taps a toast's action.
 */
interface ToastClickListener {
    fun onToastClick(view: View, activity: Activity)
}
