/*
 * Builds the UI event that follows a successful story reaction, taking the upgrade from the
 * comment result and focusing the reacted profile.
 */
package pdb.app.user.irl

import pdb.app.network.Result
import pdb.app.repo.irl.IRLCommentResult
import pdb.app.user.irl.HomeFeedsViewModel.UiEvent
import unnamed.FeedProfile
import unnamed.FocusTarget

/**
 * 评论更新器
 * @property result Result<IRLCommentResult>
 * @property profile FeedProfile
 * @constructor
 */
internal class ApplyCommentUpdate(
    private val result: Result<IRLCommentResult>,
    private val profile: FeedProfile,
) : (UiEvent) -> UiEvent {
    override fun invoke(event: UiEvent): UiEvent {
        // The incoming event is ignored; a null upgrade yields a null applyCommentUpgrade,
        // otherwise a copy with likerId replaced.
        return UiEvent(
            applyCommentUpgrade = result.data.upgrade?.copy(likerId = "irl_like"),
            focusUpdate = FocusTarget(userId = profile.id)
        )
    }
}
