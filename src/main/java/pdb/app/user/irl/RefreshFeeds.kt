/*
 * Runs one feed load and applies it to the view model. Feeds are fetched with one retry, profiles
 * whose user was already viewed are dropped, and the rest are appended to feedItems and published
 * to feedListState. Empty results, errors and pull-to-refresh each emit their own UI event.
 */
package pdb.app.user.irl

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.flow.single
import unnamed.AppContext
import unnamed.PreloadSource
import unnamed.StoryPreload
import unnamed.logError
import unnamed.w82

/**
 * 数据源的流程
 *
 * @property byPull Boolean
 * @constructor
 */
internal class RefreshFeeds(
    val byPull: Boolean,
    private val viewModel: HomeFeedsViewModel,
    private val resetToFirst: Boolean = false,
) {
    suspend fun run() {
        try {
            // single() expects exactly one emission, which FetchFlow provides; the retry predicate
            // allows one extra attempt before the error reaches the catch below.
            val feeds = FetchFlow(viewModel).flow().retryWhen { cause, attempt ->
                RetryPredicate()(cause, attempt)
            }.single()

            if (byPull) {
                viewModel.emitUpdate(ShowBannerUpdate())
            }

            val usefulFeeds = feeds.filter {
                !viewModel.viewedStoryUserIds.contains(it.user.id)
            }

            if (usefulFeeds.isEmpty()) {
                if (viewModel.isAppendingLoading) {
                    viewModel.feedListState.value = viewModel.feedItems.toList()
                }
                viewModel.setRefreshing(true)
                // A pull or an empty list gets the full success state; otherwise only the success
                // flag is sent.
                if (byPull || viewModel.feedItems.isEmpty()) {
                    viewModel.emitUpdate(SuccessStateUpdate())
                } else {
                    viewModel.emitUpdate(SuccessFlagUpdate())
                }
            } else {
                viewModel.setRefreshing(false)

                // 预加载 Story 资源
                if (viewModel.feedItems.isEmpty()) {
                    // Only when the list starts empty are the stories of the first two profiles
                    // passed, one at a time, to the chain below.
                    usefulFeeds.take(2).flatMap {
                        it.irls
                    }.forEach {
                        w82.a(AppContext.get())
                            .k().K1(PreloadSource.Story)
                            .O0(StoryPreload.model(it))
                            .T0()
                    }
                }

                // 追加数据
                viewModel.removeLoadingItemFrom()
                viewModel.feedItems += usefulFeeds

                // 同步数据源
                viewModel.feedListState.value = viewModel.feedItems.toList()

                viewModel.emitUpdate(ResetFeedUpdate(viewModel, resetToFirst))
            }
        } catch (cause: CancellationException) {
            // Cancellation is rethrown so it is not turned into an error event.
            throw cause
        } catch (cause: Throwable) {
            cause.logError()
            viewModel.emitUpdate(ErrorStateUpdate(viewModel))
        }
    }
}
