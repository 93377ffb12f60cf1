package pdb.app.user.irl.preference

import unnamed.LoadState
import unnamed.withValue

/** Marks the update state of the feed preference UI state as failed. */
object ErrorStateUpdater : (IRLFeedPreferenceViewModel.UiState) -> IRLFeedPreferenceViewModel.UiState {
    override fun invoke(update: IRLFeedPreferenceViewModel.UiState): IRLFeedPreferenceViewModel.UiState {
        // Every other UiState field is carried over; only updateState is given LoadState.ERROR.
        return update.copy(updateState = update.updateState.withValue(LoadState.ERROR))
    }
}
