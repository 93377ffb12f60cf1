package unnamed

import android.view.View
import android.widget.TextView

/**
 * Shows text, and the view only while the text is not empty.
 */
fun TextView.showOnlyIfNotEmpty(text: CharSequence?) {
    this.text = text
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}
