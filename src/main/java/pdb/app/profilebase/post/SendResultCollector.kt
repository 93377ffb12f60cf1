/*
 * Turns each reply-edit state into UI work on the comment detail fragment. Every emission first
 * dismisses the current comment sheet. Null and ERROR states stop there, and SUCCESS refreshes the
 * reply in the adapter. Other states may reopen an edit sheet, whose result is passed back to the
 * view model.
 */
package pdb.app.profilebase.post

import android.net.Uri
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.profilebase.comment.BlockingCommentInputSheet
import pdb.app.profilebase.comment.SendInfo
import pdb.app.repo.audios.Audio
import pdb.app.repo.audios.AudioInfo
import pdb.app.repo.community.CommunityPost
import pdb.app.repo.post.PostImage
import pdb.app.wording.R
import unnamed.EditReplyState
import unnamed.LoadState
import unnamed.SendResult

/**
 * 发送结果收集器，处理评论发送状态
 * Send result collector, handles the comment sending state
 */
class SendResultCollector(private val fragment: PostCommentDetailFragment) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val replyState = value as EditReplyState?
        fragment.commentSheet?.dismissSafely()

        if (replyState == null || replyState.state == LoadState.ERROR) {
            return
        }

        val comment = replyState.comment
        val position = replyState.positionIndex

        when {
            replyState.state == LoadState.SUCCESS -> {
                // 成功时刷新对应位置的评论项
                if (fragment.hasData()) {
                    // With data loaded, a reply with no referFeedId is redrawn in place. For
                    // example, referFeedId "" at position 4 calls notifyItemChanged(4). Any other
                    // value, including "0", goes through updateReply.
                    val referFeedId = (comment as CommunityPost).referFeedId()
                    if (referFeedId.isNullOrEmpty()) {
                        fragment.commentsAdapter.notifyItemChanged(position)
                    } else {
                        fragment.commentsAdapter.updateReply(comment)
                    }
                } else {
                    fragment.commentsAdapter.updateReply(comment)
                }
            }
            (comment as CommunityPost).referFeedId().let {
                fragment.hasData() && (it.isNullOrEmpty() || it == "0")
            } -> {
                // Without a board id, no sheet is built and emit returns early.
                val boardId = fragment.boardId ?: return

                val info = SendInfo(
                    fromId = boardId,
                    resourceId = fragment.postId,
                    replyId = comment.id(),
                    content = comment.content(),
                    isEdit = true,
                    images = comment.postImages() as List<PostImage>?,
                    audioMetadata = (comment.audios() as List<Audio>?)?.map { AudioInfo(Uri.parse(it.url), it.duration.toFloat(), it.metadata) },
                    functionList = comment.functionList()
                )
                val canDisplayAudio = comment.board()?.canPostAudio ?: false
                val sheet = BlockingCommentInputSheet.newInstance(info, true, canDisplayAudio)

                // The sheet is stored on the fragment so the next emission can dismiss it. Its
                // send result goes to the view model with the same comment and position.
                val newSheet = sheet.showSheet(fragment.getString(R.string.reply_to_x, comment.authorUsername()), fragment.parentFragmentManager) { sendResult: SendResult ->
                    fragment.viewModel.handleSendResult(comment, sendResult, position)
                }
                fragment.commentSheet = newSheet
            }
        }
    }
}
