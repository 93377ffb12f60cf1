/*
 * Sends the reaction request for one story through the view model's api and returns the raw
 * Result, leaving error checks to callers.
 */
package pdb.app.user.irl

import pdb.app.network.Result
import pdb.app.repo.irl.IRLCommentResult
import pdb.app.repo.irl.Story

/**
 * 获取评论
 * @property story Story
 * @constructor
 */
internal class FetchComment(
    private val viewModel: HomeFeedsViewModel,
    private val story: Story,
) {
    suspend fun run(): Result<IRLCommentResult> {
        return viewModel.api.reactToStory(story.id)
    }
}
