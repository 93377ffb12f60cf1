/*
 * A page's UI state, which starts out as LOADING unless given another.
 */
package unnamed

data class LoadingPageState(val loadState: LoadState = LoadState.LOADING) : UiState
