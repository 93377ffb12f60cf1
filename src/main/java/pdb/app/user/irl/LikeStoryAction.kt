/*
 * Marks a profile liked at once, then sends the story reaction on the IO dispatcher. On success it
 * stores the chat channel info and emits an ApplyCommentUpdate; any failure resets isLiked to
 * false before handing the error on.
 */
package pdb.app.user.irl

import kotlinx.coroutines.withContext
import pdb.app.repo.irl.Story
import unnamed.FeedProfile
import unnamed.throwIfError
import unnamed.handleError
import kotlinx.coroutines.Dispatchers

/**
 * 行动: 喜欢用户当前的Story
 * @property profile FeedProfile
 * @property viewModel HomeFeedsViewModel
 * @property story Story
 * @constructor
 */
internal class LikeStoryAction(
    private val profile: FeedProfile,
    private val viewModel: HomeFeedsViewModel,
    private val story: Story,
) {
    suspend fun run() {
        try {
            profile.isLiked = true

            val comment = withContext(Dispatchers.IO) {
                FetchComment(viewModel, story).run()
            }
            // An error result throws here so the catch block rolls back the optimistic like.
            comment.error.throwIfError()

            profile.chatChannelInfo = comment.data.chatChannelInfo
            viewModel.emitUpdate(ApplyCommentUpdate(comment, profile))
        } catch (cause: Throwable) {
            // 请求失败时撤销喜欢状态
            profile.isLiked = false
            cause.handleError()
        }
    }
}
