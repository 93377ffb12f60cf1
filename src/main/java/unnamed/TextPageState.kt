/*
 * A UI state that carries one string of text, and nothing else.
 */
package unnamed

data class TextPageState(val text: String) : UiState
