/*
 * Brackets each channel query with a busy flag shared through queryingChannelsFree. queryChannels
 * sets the flag to false, gives the request to the logic object supplied for that query, and runs
 * a pagination built from the request. finishQuery hands the result to the same logic object and
 * sets the flag back to true. A queryChannels call must be followed by finishQuery, or the flag
 * stays false.
 */
package unnamed

import io.getstream.chat.android.client.api.models.QueryChannelsRequest
import io.getstream.chat.android.models.Channel
import io.getstream.result.Result as CallResult
import kotlinx.coroutines.flow.MutableStateFlow

class ChannelQueryer(
    val logicProvider: LogicProvider,
    val queryingChannelsFree: MutableStateFlow<Boolean>
) {

    /**
     * Does no work and reports success, so a caller can skip a query and still get a result.
     */
    suspend fun skipQuery(query: QueryChannelsRequest): CallResult.Success<Unit> {
        return CallResult.Success(Unit)
    }

    suspend fun queryChannels(query: QueryChannelsRequest) {
        // Set before any other work, so the flag already shows busy while the query runs.
        queryingChannelsFree.value = false
        val logic = logicProvider.channelsLogic(query)
        logic.setCurrentQuery(query)
        logic.runQuery(createQuery(query))
    }

    suspend fun finishQuery(result: CallResult<List<Channel>>, query: QueryChannelsRequest) {
        val logic = logicProvider.channelsLogic(query)
        logic.onQueryResult(result, query)
        // Cleared only after the result has been passed to the logic object.
        queryingChannelsFree.value = true
    }

    companion object {

        /**
         * Copies sort, offset, limit, message limit and member limit from the request into a page
         * request, then maps that into a pagination.
         */
        private fun createQuery(query: QueryChannelsRequest): ChannelPagination {
            val sorter = query.querySort()
            val limit = query.limit()
            val offset = query.offset()
            val messageLimit = query.messageLimit()
            val memberLimit = query.memberLimit()
            val request = ChannelPageRequest(sorter, offset, limit, messageLimit, memberLimit)
            return PaginationMapper.toPagination(request)
        }

    }

}
