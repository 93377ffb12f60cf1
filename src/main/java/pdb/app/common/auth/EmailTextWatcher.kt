/*
 * Enables or dims a LoadingTextView after every edit, depending on whether the whole current text
 * matches the given pattern; the other two callbacks do nothing.
 */
package pdb.app.common.auth

import android.text.Editable
import android.text.TextWatcher
import pdb.app.base.wigets.LoadingTextView
import unnamed.EmailMatcher
import unnamed.setDimmedEnabled
import java.util.regex.Pattern

class EmailTextWatcher(
    private val view: LoadingTextView,
    private val pattern: Pattern,
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // The check runs on the full text each time, so deleting characters can dim the view
        // again.
        view.setDimmedEnabled(EmailMatcher.INSTANCE.matchesPattern(pattern, s?.toString()))
    }

}
