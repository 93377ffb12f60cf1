package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import pdb.app.network.Result
import pdb.app.repo.community.CommunityPost

/**
 * Loads one community feed page by page through [call] (given the next cursor, null for the first
 * page) and keeps the posts [mapping] takes out of each response. [pinned] feeds keep the first
 * occurrence of a post when a later page repeats it (a pinned post shows once, on top). [tag]
 * names the feed in logs; [dataLabel] is the feed's name in analytics; [helper] is the owner's
 * paging policy object, kept with the feed.
 */
class FeedLoader<T>(
    private val tag: String,
    val helper: Any? = null,
    val dataLabel: String?,
    private val pinned: Boolean = false,
    private val call: suspend (cursor: String?) -> Result<T>,
    private val mapping: (T) -> List<CommunityPost>?,
) : IFeedController {

    private val mutableState = MutableStateFlow(FeedListState())
    private var nextCursor: String? = null
    private var noMore = false
    private var job: Job? = null

    override fun state(): StateFlow<FeedListState> = mutableState

    override fun load(scope: CoroutineScope, userId: String, refresh: Boolean) {
        if (refresh) {
            job?.cancel()
            nextCursor = null
            noMore = false
        } else if (job?.isActive == true || noMore) {
            return
        }
        job = scope.launch {
            mutableState.value = mutableState.value.copy(loadState = LoadState.LOADING)
            try {
                val result = call(nextCursor)
                val data = result.data
                if (result.error.hasError(false) || data == null) {
                    mutableState.value = mutableState.value.copy(loadState = LoadState.ERROR)
                    return@launch
                }
                val page = mapping(data).orEmpty()
                val cursor = data.pageCursor()
                nextCursor = cursor?.nextCursor
                noMore = cursor?.isNoMore ?: true
                val before = if (refresh) emptyList() else mutableState.value.items.orEmpty()
                val merged = if (pinned) {
                    val ids = before.mapTo(HashSet()) { it.id() }
                    before + page.filter { it.id() !in ids }
                } else {
                    before + page
                }
                mutableState.value = FeedListState(
                    merged,
                    when {
                        merged.isEmpty() -> LoadState.EMPTY
                        noMore -> LoadState.NO_MORE
                        else -> LoadState.SUCCESS
                    }
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Logger3.error(tag, e)
                mutableState.value = mutableState.value.copy(loadState = LoadState.ERROR)
            }
        }
    }

    override fun reset() {
        job?.cancel()
        nextCursor = null
        noMore = false
        mutableState.value = FeedListState()
    }

    override fun onUserBlocked(uid: String) {
        val items = mutableState.value.items ?: return
        mutableState.value = mutableState.value.copy(items = items.filter { it.authorUserId() != uid })
    }
}
