/*
 * Turns a failed feed load into an event that keeps the incoming refreshing flag, marks failure
 * and picks a footer state.
 */
package pdb.app.user.irl

import pdb.app.user.irl.HomeFeedsViewModel.UiEvent
import unnamed.LoadState

/**
 * 错误状态更新器
 * @property viewModel HomeFeedsViewModel
 * @constructor
 */
internal class ErrorStateUpdate(
    private val viewModel: HomeFeedsViewModel,
) : (UiEvent) -> UiEvent {
    override fun invoke(event: UiEvent): UiEvent {
        val isRefreshing = event.isRefreshing
        // While the view model is refreshing, the null here falls back to EMPTY on the next line;
        // otherwise the footer shows ERROR.
        val footerStatus = if (viewModel.isRefreshing) null else LoadState.ERROR
        val footerStatusNN = footerStatus ?: LoadState.EMPTY
        return UiEvent(isRefreshing = isRefreshing, isSuccess = false, endFooterStatus = footerStatusNN)
    }
}
