package unnamed

/**
 * The language page; the languages themselves live in the activity's language picker model.
 */
data class LanguagePickerState(val title: String = "") : UiState
