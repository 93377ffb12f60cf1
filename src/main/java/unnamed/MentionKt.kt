/*
 * Finds the index of the last "@" before the cursor, or -1.
 */
package unnamed

import android.text.SpannableStringBuilder
import android.widget.EditText

fun EditText.findMentionStart(): Int {
    val start = (this.text as SpannableStringBuilder).lastIndexOf("@", selectionStart - 1)
    return start
}
