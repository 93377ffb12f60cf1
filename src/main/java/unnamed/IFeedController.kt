package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import pdb.app.repo.community.CommunityPost

/**
 * A paged feed of posts that a feed page shows and drives: its current state, loading the next
 * (or, with refresh, the first) page, resetting, and dropping a blocked user's posts.
 */
interface IFeedController {
    fun state(): StateFlow<FeedListState>

    fun feeds(): StateFlow<FeedListState> = state()

    fun load(scope: CoroutineScope, userId: String, refresh: Boolean)

    fun reload(scope: CoroutineScope, userId: String, refresh: Boolean) = load(scope, userId, refresh)

    fun reset()

    fun onUserBlocked(uid: String)
}

/** The controller of the boards feed page. */
typealias FeedController = IFeedController

/** The controller of a list feed page (trending, following, local). */
typealias FeedListController = IFeedController

/**
 * What a feed page shows: the posts loaded so far (null before the first page) and the state of
 * the last load.
 */
data class FeedListState(
    val items: List<CommunityPost>? = null,
    val loadState: LoadState = LoadState.NONE,
) {
    fun items(): List<CommunityPost>? = items

    fun loadState(): LoadState = loadState
}
