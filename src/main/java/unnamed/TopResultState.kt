package unnamed

/**
 * The top search of [query]: its cells (null until loaded or after a failure) and load state.
 */
data class TopResultState(
    val cells: List<ResultItem>?,
    val loadState: LoadState,
    val query: String
) {
    val state: LoadState get() = loadState
}
