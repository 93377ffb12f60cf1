/*
 * Routes each edit of a text field: an edit ending in a newline submits the stored text instead of
 * storing the edit, while other edits are stored and forwarded, and the first nonblank one logs an
 * event once.
 */
package pdb.app.onboarding

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import kotlin.jvm.internal.Ref
import unnamed.Analytics2

internal class BubbleInputChanged(
    private val onSubmit: (String) -> Unit,
    private val maxLength: Int,
    private val onTextChanged: (String) -> Unit,
    private val hasInput: Ref.BooleanRef,
    private val text: MutableState<TextFieldValue>,
): (TextFieldValue) -> Unit {
    override fun invoke(it: TextFieldValue) {
        val lastChar = it.text.lastOrNull()
        if (lastChar == '\n') {
            // treat it as the submit, and swallow the invisible char
            if (text.value.text.trim().isNotEmpty()) {
                onSubmit(text.value.text)
            }
        } else {
            // The trimmed length must stay below maxLength: with 10, nine characters are kept, and
            // ten leave the old value in place.
            if (it.text.trim().length < maxLength) {
                text.value = it
                onTextChanged(it.text)
            }
            if (!hasInput.element && it.text.trim().isNotEmpty()) {
                hasInput.element = true
                Analytics2.logEvent("onboardingBubbleInput_v3")
            }
        }
    }
}
