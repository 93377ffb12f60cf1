package unnamed

import android.view.View

/**
 * The same padding on all four sides.
 */
fun View.setContentPadding(padding: Int) {
    setPadding(padding, padding, padding, padding)
}
