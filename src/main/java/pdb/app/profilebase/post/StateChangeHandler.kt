/*
 * Callback that takes an item count and a paging state. Once items exist, it scrolls to the first
 * comment, but only once. It shows the paging load state only while the list is empty and not
 * loading.
 */
package pdb.app.profilebase.post

import kotlin.jvm.internal.Ref
import pdb.app.base.ui.PagingState
import pdb.app.base.ui.StateAdapter
import unnamed.LoadState
import unnamed.LoadStateMapper

/**
 * 状态变化处理器操作
 *
 * 1. 有数据且请求了跳转时，跳转到第一条评论（只执行一次）
 * 2. 没有数据时，将非加载中的状态映射后交给 StateAdapter，否则设置为 NONE
 */
class StateChangeHandler(
    private val requestJumpToFirstComment: Ref.BooleanRef,
    private val fragment: PostCommentDetailFragment,
    private val stateAdapter: StateAdapter
) : (Int, PagingState) -> Unit {
    override fun invoke(i: Int, state: PagingState) {
        // 只在第一次有数据时自动定位到第一条评论
        val shouldScrollToFirstComment = requestJumpToFirstComment.element && i > 0
        if (shouldScrollToFirstComment) {
            requestJumpToFirstComment.element = false
            fragment.scrollToFirstCommentSafe()
        }

        // 状态转换：将Paging的状态映射到我们的LoadState
        if (i <= 0) {
            // With 0 items and ERROR, it shows LoadStateMapper.toDisplayState(ERROR). With 0 items
            // while LOADING, or 5 items in any state, it shows NONE.
            if (state.loadState != LoadState.LOADING) {
                stateAdapter.setState(LoadStateMapper.toDisplayState(state.loadState))
            } else {
                stateAdapter.setState(LoadState.NONE)
            }
        } else {
            stateAdapter.setState(LoadState.NONE)
        }
    }
}
