package unnamed

import androidx.compose.ui.focus.FocusRequester

/**
 * The two birth-date fields of the birth page and their focus handles.
 */
data class BirthState(
    val firstValue: String = "",
    val secondValue: String = "",
    val firstFocus: FocusRequester = FocusRequester(),
    val secondFocus: FocusRequester = FocusRequester(),
    private val yearFocused: Boolean = false,
) : UiState {
    fun isYearFocused(): Boolean = yearFocused
}
