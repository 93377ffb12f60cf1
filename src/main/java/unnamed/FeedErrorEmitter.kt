/*
 * Logs a feed load failure and emits a failure state, asking for a clear only when reading cache
 * while home items exist.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.failure

private suspend fun FlowCollector<PagingState>.feedErrorEmitter(
    e: Throwable,
    readCache: Boolean,
    viewModel: HomeFeedViewModel,
) {
    Logger3.error("Feeds", e)
    emit(PagingState.failure(shouldClear = readCache && viewModel.homeItems.isNotEmpty()))
}
