package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import pdb.app.repo.community.CommunityPost

/** What a [FeedsPager] shows: its feeds (ads included) and the state of the last load. */
data class FeedState(
    val feeds: List<CommunityPost> = emptyList(),
    val loadState: LoadState = LoadState.NONE,
)

/** Shows [result] (the feeds read from the cache) as a loaded page. */
fun MutableStateFlow<FeedState>.updateResult(result: List<CommunityPost>) {
    value = FeedState(result, stateFor(result, LoadState.SUCCESS))
}
