package unnamed

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

/**
 * Limits editText to maxLength characters and shows "length/maxLength" here once no more than
 * hintThreshold characters are left; onLengthChanged gets every new length (and the first one).
 */
fun TextView.setupLengthHint(
    editText: EditText,
    maxLength: Int,
    hintThreshold: Int,
    onLengthChanged: (Int) -> Unit,
) {
    editText.filters = editText.filters + InputFilter.LengthFilter(maxLength)
    val update = { length: Int ->
        text = "$length/$maxLength"
        visibility = if (maxLength - length <= hintThreshold) View.VISIBLE else View.GONE
        onLengthChanged(length)
    }
    editText.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) {
            update(s?.length ?: 0)
        }
    })
    update(editText.text?.length ?: 0)
}
