package unnamed

import android.text.Spannable

/** Marks spans that belong to editable text (mentions) and are kept when the text is edited. */
interface EditableSpan {
    /** Whether the text under this span no longer reads as it did when the span was set. */
    fun isModified(text: Spannable): Boolean
}
