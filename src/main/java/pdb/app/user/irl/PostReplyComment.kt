/*
 * Sends the typed reply text as an IRL comment on the story's feed through the model's feed
 * repository and returns the repository's result unchanged. The panel's reply type is mapped to a
 * comment type, and the coin flag is passed through as given.
 */
package pdb.app.user.irl

import pdb.app.network.Result
import pdb.app.repo.irl.IRLCommentBody
import pdb.app.repo.irl.IRLCommentResult
import pdb.app.user.irl.feed.InputPanel
import pdb.app.user.irl.feed.ReplyTypeMapper
import unnamed.EditorStoryItem

class PostReplyComment(
  private val model: HomeFeedsViewModel,
  private val profileStory: EditorStoryItem,
  private val content: String,
  private val replyType: InputPanel.ReplyType,
  private val allowConsumeCoins: Boolean,
) {
  suspend operator fun invoke(): Result<IRLCommentResult> = model.feedRepository.commentIrl(
    id = profileStory.feed().id,
    body = IRLCommentBody(
      message = content,
      type = ReplyTypeMapper.toCommentType(replyType),
      allowConsumeCoins = allowConsumeCoins,
    )
  )
}
