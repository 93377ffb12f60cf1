package unnamed

import android.view.View

/** Enables or disables this view. */
fun View.enable(enabled: Boolean) {
    isEnabled = enabled
}
