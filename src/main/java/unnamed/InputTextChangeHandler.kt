/*
 * Handles text changes for the input field by storing accepted input in the shared state and
 * passing its text to the caller.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class InputTextChangeHandler(
    private val onInputChanged: (String) -> Unit,
    private val inputText: MutableState<TextFieldValue>,
) : (TextFieldValue) -> Unit {
    override fun invoke(input: TextFieldValue) {
        // Input of 280 characters or more is ignored
        if (input.text.length < 280) {
            inputText.value = input
            onInputChanged(input.text)
        }
    }
}
