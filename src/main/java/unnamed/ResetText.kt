package unnamed

import android.widget.TextView

/**
 * Replaces the text with [text] (null clears it) and drops the spans and drawables a recycled row
 * left.
 */
fun TextView.resetText(text: CharSequence?) {
    setText(text)
    setCompoundDrawablesRelative(null, null, null, null)
}
