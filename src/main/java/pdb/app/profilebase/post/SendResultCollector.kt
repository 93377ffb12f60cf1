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
import unnamed.LoadState2
import unnamed.Send2Result

/**
 * 发送结果收集器，处理评论发送状态
 * Send result collector, handles the comment sending state
 */
class SendResultCollector(private val fragment: PostCommentDetailFragment) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The open comment sheet is dismissed for every emission, including null and error states,
        // before anything else runs.
        val ch = value as EditReplyState?
        fragment.commentSheet?.dismissSafely()

        // A null state or ERROR leaves the list unchanged.
        if (ch == null || ch.state == LoadState2.ERROR) {
            return
        }

        val eh = ch.comment
        val d = ch.positionIndex

        when {
            // SUCCESS always takes this branch, so the edit sheet below never opens for a
            // successful send.
            ch.state == LoadState2.SUCCESS -> {
                // 成功时刷新对应位置的评论项
                if (fragment.hasData()) {
                    val s = (eh as CommunityPost).referFeedId()
                    // With no referred feed the row is redrawn in place at the stored position.
                    // Otherwise the adapter replaces the item with the returned comment.
                    if (s.isNullOrEmpty()) {
                        fragment.commentsAdapter.notifyItemChanged(d)
                    } else {
                        fragment.commentsAdapter.updateReply(eh)
                    }
                } else {
                    fragment.commentsAdapter.updateReply(eh)
                }
            }
            (eh as CommunityPost).referFeedId().let {
                fragment.hasData() && (it.isNullOrEmpty() || it == "0")
            } -> {
                // Without a board id nothing is shown and the previous sheet stays dismissed.
                val s3 = fragment.boardId ?: return
                val s4 = fragment.postId
                val s5 = eh.id()
                val s6 = eh.content()
                val s7 = eh.postImages() as List<PostImage>?
                val s8 = (eh.audios() as List<Audio>?)?.map { AudioInfo(Uri.parse(it.url), it.duration.toFloat(), it.metadata) }
                val s9 = eh.functionList()

                // isEdit is true and replyId is the comment's own id, so the sheet edits this
                // comment and does not post a new reply.
                val info = SendInfo(
                    fromId = s3,
                    resourceId = s4,
                    replyId = s5,
                    content = s6,
                    isEdit = true,
                    images = s7,
                    audioMetadata = s8,
                    functionList = s9
                )
                val s10 = eh.board()
                // Audio input is offered only when the board is known and allows audio.
                val canDisplayAudio = s10?.canPostAudio ?: false
                val sheet = BlockingCommentInputSheet.newInstance(info, true, canDisplayAudio)
                val s11 = fragment.getString(R.string.reply_to_x, eh.authorUsername())
                val s12 = fragment.parentFragmentManager

                // The sheet's result goes back to the view model with the same comment and
                // position, so a later SUCCESS refreshes the same row.
                val newSheet = sheet.showSheet(s11, s12) { sendResult: Send2Result ->
                    fragment.viewModel.handleSendResult(eh, sendResult, d)
                }
                fragment.commentSheet = newSheet
            }
        }
    }
}
