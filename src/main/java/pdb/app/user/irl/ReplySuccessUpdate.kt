/*
 * Builds the UI event that follows a successful reply, ignoring the incoming event. The upgrade
 * comes from the result data, and loading is cleared. For example, a Boom reply at position 3
 * yields position 3 plus a cover pair, while a Super reply yields no position and no cover pair.
 */
package pdb.app.user.irl

import pdb.app.common.UserContext
import pdb.app.network.Result
import pdb.app.repo.irl.IRLCommentResult
import pdb.app.user.irl.feed.InputPanel

class ReplySuccessUpdate(
  private val currentPosition: Int,
  private val result: Result<IRLCommentResult>,
  private val replyType: InputPanel.ReplyType,
  private val othersCover: String,
) : (HomeFeedsViewModel.UiEvent) -> HomeFeedsViewModel.UiEvent {
  override fun invoke(emitUpdate: HomeFeedsViewModel.UiEvent): HomeFeedsViewModel.UiEvent =
    HomeFeedsViewModel.UiEvent(
      currentPosInList = if (replyType != InputPanel.ReplyType.Super) currentPosition else null,
      upgrade = result.data.upgrade,
      isLoading = false,
      othersCover = if (replyType == InputPanel.ReplyType.Boom) {
        // The first cover is the current user's own, with an empty string when none is set; the
        // second is the other user's cover.
        Pair(UserContext.cover() ?: "", othersCover)
      } else null,
    )
}
