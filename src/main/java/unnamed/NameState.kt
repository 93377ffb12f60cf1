/*
 * Holds an entered name and whether its error shows.
 */
package unnamed

data class NameState(
    private val value: String = "",
    private val error: Boolean = false,
) : UiState {
    fun name(): String = value

    fun showError(): Boolean = error
}
