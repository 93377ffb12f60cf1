/*
 * Event mapper for a feed reset. It shows the banner, copies the previous noMore value into
 * loading, takes its state from LoadStateUtil using the current feed items with SUCCESS, and
 * scrolls to the first item when resetToFirst is true.
 */
package pdb.app.user.irl

private class ResetFeedUpdate(
    private val viewModel: HomeFeedsViewModel,
    private val resetToFirst: Boolean
) : (HomeFeedsViewModel.UiEvent) -> HomeFeedsViewModel.UiEvent {

    override fun invoke(emitUpdate: HomeFeedsViewModel.UiEvent): HomeFeedsViewModel.UiEvent {
        return HomeFeedsViewModel.UiEvent(
            loading = emitUpdate.noMore,
            showBanner = true,
            state = LoadStateUtil.resolveState(viewModel.feedItems, LoadState.SUCCESS),
            scrollToFirst = resetToFirst
        )
    }
}
