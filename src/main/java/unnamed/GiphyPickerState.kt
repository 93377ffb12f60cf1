/*
 * Holds the loading status and the loaded items of the GIF picker.
 */
package unnamed

import pdb.app.common.giphy.GiphyItem

data class GiphyPickerState(
    val loadState: LoadState = LoadState.NONE,
    val giphyItems: List<GiphyItem> = emptyList()
)
