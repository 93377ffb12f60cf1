package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import pdb.app.common.giphy.GiphyPickerAdapter

/**
 * The GIF strip of the comment input: a [GiphySearchController] whose host names its callbacks
 * after the input's text events.
 */
class GifController(
    owner: LifecycleOwner,
    repository: GiphySearchRepository,
    recyclerView: RecyclerView,
    adapter: GiphyPickerAdapter,
    listener: Listener,
) : GiphySearchController(owner, repository, recyclerView, adapter, { listener.isGifMode }) {

    /**
     * The comment input: whether GIF mode is on, and the callbacks it calls when a query is sent,
     * when the text changes and when it is cleared.
     */
    interface Listener {
        var isGifMode: Boolean
        var textSearchListener: ((String) -> Unit)?
        var textChangeListener2: ((String) -> Unit)?
        var clearListener: (() -> Unit)?
    }

    /** Searches [query] at once. */
    fun search(query: String) = onSearchSubmit(query)

    /** Searches [query] after a pause in typing. */
    fun updateQuery(query: String) = onSearchTextChanged(query)
}
