package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pdb.app.repo.collections.Collection

/**
 * Loads the folders [userId] made, page by page, in [scope]; [stateLiveData] holds the folders
 * loaded so far. The first page is asked for at once; [loadMore] asks for the next one.
 */
class HobbiesLoader(private val scope: CoroutineScope, private val userId: String) {

    class State(val items: List<Collection>?, val loadState: LoadState)

    private val collectionApi by lazy { ApiProvider.retrofit().create(CollectionApi::class.java) }
    private val state = MutableLiveData(State(null, LoadState.NONE))
    private var cursor: String? = null
    private var end = false

    init {
        loadMore()
    }

    fun stateLiveData(): LiveData<State> = state

    /** Does nothing while a page loads, after the last page, or after a failed page. */
    fun loadMore() {
        val current = state.value ?: return
        if (end || current.loadState == LoadState.LOADING || current.loadState == LoadState.ERROR) return
        state.value = State(current.items, LoadState.LOADING)
        scope.launch {
            val res = runCatching { collectionApi.listFolders(userId, "", "", cursor) }.getOrNull()
            if (res == null || res.error.isFailed()) {
                state.value = State(current.items, LoadState.ERROR)
                return@launch
            }
            cursor = res.data.cursor.nextCursor
            end = res.data.cursor.isNoMore
            state.value = State(current.items.orEmpty() + res.data.results, LoadState.SUCCESS)
        }
    }
}
