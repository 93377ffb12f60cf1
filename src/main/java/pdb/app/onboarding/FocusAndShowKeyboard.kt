package pdb.app.onboarding

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.delay

internal suspend fun focusAndShowKeyboard(
    focusRequester: FocusRequester,
    softKeyboard: SoftwareKeyboardController?,
) {
    // Wait briefly before requesting focus and showing the keyboard.
    delay(100L)
    // Focus is requested first; with a null keyboard controller only focus happens.
    focusRequester.requestFocus()
    softKeyboard?.show()
}
