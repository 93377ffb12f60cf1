package unnamed

import pdb.app.common.giphy.GiphyItem

/**
 * Starts with nothing loading and no results.
 */
data class GiphyPickerState(
    val loadState: LoadState2 = LoadState2.NONE,
    val giphyItems: List<GiphyItem> = emptyList()
)
