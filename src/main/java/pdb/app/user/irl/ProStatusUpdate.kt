/*
 * Event mapper that builds a new event whose isProUser holds the given flag, applied through the
 * previous event's isProUser.
 */
package pdb.app.user.irl

private class ProStatusUpdate(private val isPro: Boolean?) :
        (HomeFeedsViewModel.UiEvent) -> HomeFeedsViewModel.UiEvent {

    override fun invoke(emitUpdate: HomeFeedsViewModel.UiEvent): HomeFeedsViewModel.UiEvent {
        return HomeFeedsViewModel.UiEvent(isProUser = emitUpdate.isProUser.withValue(isPro))
    }
}
