package unnamed

import kotlinx.coroutines.flow.flow

/**
 * The online users summary of a profile or subcategory, emitted once when the request succeeds.
 */
fun OnlineUserApi.fetchSummary(source: OnlineSource, sourceId: String) = flow {
    val result = fetchSummary(source.key, sourceId)
    if (!result.error.hasError(false)) {
        result.data?.let { emit(it) }
    }
}

/**
 * Same as [fetchSummary].
 */
fun OnlineUserApi.getOnlineUserSummary(source: OnlineSource, sourceId: String) = fetchSummary(source, sourceId)
