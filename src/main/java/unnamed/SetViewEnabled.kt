package unnamed

import android.view.View

/**
 * Enables or disables the view; a disabled view is drawn at half opacity.
 */
fun View.setViewEnabled(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1f else 0.5f
}
