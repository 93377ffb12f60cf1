/*
 * Returns a copy of the UiState whose likeVoteOp is replaced by the event, which must be a
 * LikeVoteOp or the cast throws; other fields are unchanged.
 */
package pdb.app.user

import unnamed.BusEvent
import unnamed.LikeVoteOp

internal class EmitUiStateAction(
    private val event: BusEvent,
) : (HomeUserProfileViewModel.UiState) -> HomeUserProfileViewModel.UiState {
    override operator fun invoke(emitUiState: HomeUserProfileViewModel.UiState): HomeUserProfileViewModel.UiState =
        emitUiState.copy(
            likeVoteOp = event as LikeVoteOp,
        )
}
