package unnamed

/**
 * Starts with nothing loading and no results.
 */
data class GiphyPickerState(
    val loadState: LoadState2 = LoadState2.NONE,
    val giphyItems: List<GiphyUrls> = emptyList()
)
