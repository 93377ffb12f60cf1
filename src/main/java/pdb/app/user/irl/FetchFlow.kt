/*
 * Wraps FetchFeeds in a cold flow that emits one list per collection and runs the fetch on the IO
 * dispatcher, so retrying the flow repeats the whole fetch.
 */
package pdb.app.user.irl

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import unnamed.FeedProfile
import kotlinx.coroutines.Dispatchers

/**
 * 数据源：获取数据的flow
 */
internal class FetchFlow(private val viewModel: HomeFeedsViewModel) {
    fun flow(): Flow<List<FeedProfile>> {
        return kotlinx.coroutines.flow.flow {
            emit(
                withContext(Dispatchers.IO) {
                    FetchFeeds(viewModel).run()
                }
            )
        }
    }
}
