/*
 * Calls onRequestConfirm with the current input text, but only while enableConfirm is true;
 * otherwise a call does nothing.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue

private class ConfirmRequestAction(
    private val onRequestConfirm: (String) -> Unit,
    private val enableConfirm: State<Boolean>,
    private val inputText: MutableState<TextFieldValue>,
) : () -> Unit {
    override fun invoke() {
        if (enableConfirm.value) {
            // The text is read at call time.
            onRequestConfirm(inputText.value.text)
        }
    }
}
