package unnamed

import android.view.View
import androidx.cardview.widget.CardView

/**
 * The same padding on all four sides; a CardView, which ignores setPadding, takes it as its content padding.
 */
fun View.setContentPadding(padding: Int) {
    if (this is CardView) setContentPadding(padding, padding, padding, padding) else setPadding(padding, padding, padding, padding)
}
