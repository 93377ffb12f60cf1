package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pdb.app.common.giphy.GiphyItem
import pdb.app.common.giphy.GiphyPickerAdapter

/**
 * Drives the GIF strip of an input: shows trending GIFs while the query is empty, searches as the
 * user types (after a short pause) or submits, and loads the next page when the strip is scrolled
 * to its end.
 */
open class GiphySearchController(
    private val owner: LifecycleOwner,
    private val repository: GiphySearchRepository,
    private val recyclerView: RecyclerView,
    private val adapter: GiphyPickerAdapter,
    private val isGifMode: () -> Boolean,
) {

    /**
     * The host of the strip: whether GIF mode is on, and the callbacks its input calls while the
     * user types, submits or clears.
     */
    interface Listener {
        var isGifMode: Boolean
        var searchCallback: ((String) -> Unit)?
        var queryCallback: ((String) -> Unit)?
        var clearCallback: (() -> Unit)?
    }

    constructor(
        owner: LifecycleOwner,
        repository: GiphySearchRepository,
        recyclerView: RecyclerView,
        adapter: GiphyPickerAdapter,
        listener: Listener,
    ) : this(owner, repository, recyclerView, adapter, { listener.isGifMode })

    private var keyword = ""
    private var nextCursor: String? = null
    private var noMore = false
    private var loadJob: Job? = null

    init {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                val manager = rv.layoutManager as? LinearLayoutManager ?: return
                // Within three items of the end, the next page is requested.
                if (manager.findLastVisibleItemPosition() >= adapter.itemCount - 3) loadMore()
            }
        })
    }

    /** The text changed: searches it after a pause, unless more typing follows. */
    fun onSearchTextChanged(text: String) = load(text.trim(), debounce = true)

    /** The text was submitted: searches it at once. */
    fun onSearchSubmit(text: String) = load(text.trim(), debounce = false)

    /** Empties the strip and forgets the query. */
    fun clear() {
        loadJob?.cancel()
        keyword = ""
        nextCursor = null
        noMore = false
        adapter.setItems(emptyList())
    }

    private fun load(text: String, debounce: Boolean) {
        if (!isGifMode()) return
        keyword = text
        nextCursor = null
        noMore = false
        loadJob?.cancel()
        loadJob = owner.lifecycleScope.launch {
            if (debounce) delay(300)
            val page = fetch(text, null) ?: return@launch
            if (keyword != text) return@launch
            adapter.setItems(page)
            recyclerView.scrollToPosition(0)
        }
    }

    private fun loadMore() {
        if (noMore || loadJob?.isActive == true || nextCursor == null) return
        val text = keyword
        loadJob = owner.lifecycleScope.launch {
            val page = fetch(text, nextCursor) ?: return@launch
            if (keyword == text) adapter.appendDatas(page)
        }
    }

    private suspend fun fetch(text: String, cursor: String?): List<GiphyItem>? = try {
        val result = if (text.isEmpty()) repository.trending(cursor) else repository.search(text, cursor)
        val data = result.data
        nextCursor = data.cursor.nextCursor
        noMore = data.cursor.isNoMore
        data.result.orEmpty()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Logger3.error("GiphySearch", e)
        null
    }
}
