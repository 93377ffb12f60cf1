package unnamed

import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged

/** Shows "length/maxLength" in this view and keeps it current as [editText] changes. */
fun TextView.bindTextCounter(editText: EditText, maxLength: Int) {
    text = "${editText.length()}/$maxLength"
    editText.doAfterTextChanged { text = "${it?.length ?: 0}/$maxLength" }
}
