/*
 * Watches the message input and shows the fragment's prompt once the user has typed something and
 * then emptied the field. It acts only while the shared watch flag is set and the heart progress
 * is zero or absent.
 */
package pdb.app.chat

import android.text.Editable
import android.text.TextWatcher
import kotlin.jvm.internal.Ref

class InputWatcher(
    private val shouldWatch: Ref.BooleanRef,
    private val fragment: ChatFragment,
    private val hasTyped: Ref.BooleanRef
) : TextWatcher {
    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        if (shouldWatch.element && (fragment.heartProgressView?.progress ?: 0f) <= 0f) {
            // Latches to true on the first non-empty text and stays true.
            hasTyped.element = hasTyped.element || (editable != null && editable.isNotEmpty())
            if (hasTyped.element && (editable == null || editable.isEmpty() == true)) {
                fragment.setPromptVisible(true)
                // Clears the shared flag so that later edits are ignored.
                shouldWatch.element = false
            }
        }
    }
}
