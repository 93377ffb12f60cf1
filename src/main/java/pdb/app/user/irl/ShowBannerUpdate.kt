/*
 * Event mapper that ignores the incoming event and returns a new one with showBanner true.
 */
package pdb.app.user.irl

private object ShowBannerUpdate : (HomeFeedsViewModel.UiEvent) -> HomeFeedsViewModel.UiEvent {
    override fun invoke(emitUpdate: HomeFeedsViewModel.UiEvent): HomeFeedsViewModel.UiEvent {
        val show = true
        return HomeFeedsViewModel.UiEvent(
            showBanner = show
        )
    }
}
