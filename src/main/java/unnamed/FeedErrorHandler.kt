package unnamed

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.stateForResult

public suspend fun FlowCollector<PagingState>.handleFeedError(
  throwable: Throwable,
  readCache: Boolean,
  storage: HomeFeedViewModel
) {
  // Always logs, then emits exactly one state; the error is not rethrown.
  AppLogger.error("Feeds", throwable)
  // Cached items only count when reading from the cache was requested
  emit(
    PagingState.stateForResult(readCache && storage.getRegionItems().isNotEmpty())
  )
}
