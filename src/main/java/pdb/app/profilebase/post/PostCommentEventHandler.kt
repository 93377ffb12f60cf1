/*
 * Handles bus events for the reply-detail screen, one branch per event type, each returning when
 * done. Deletes and votes are checked against the fragment's board, post, source comment or root
 * id, and against the adapter item at the given position, before anything changes. Block events
 * either close the screen or drop that author's replies from the list.
 */
package pdb.app.profilebase.post

import pdb.app.profilebase.comment.CommentDetailViewModel
import pdb.app.profilebase.databinding.ViewCommentReplySourceContentBinding
import unnamed.BlockedUserEvent
import unnamed.BusEvent
import unnamed.ContentItem
import unnamed.GroupType
import unnamed.ContentUpdateBusEvent
import unnamed.DeleteCommentBusEvent
import unnamed.JoinBoardBusEvent
import unnamed.VoteEvent
import unnamed.popBackStackOrFinish
import unnamed.voteState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PostCommentEventHandler(
    private val fragment: PostCommentReplyDetailFragment,
    private val sourceBinding: ViewCommentReplySourceContentBinding,
) : (BusEvent) -> Unit {
    override fun invoke(busEvent: BusEvent) {
        if (busEvent is DeleteCommentBusEvent) {
            if (busEvent.boardId != fragment.boardId) return
            if (busEvent.postId != fragment.postId) return

            // A negative position with the source comment's id means the source comment itself was
            // deleted, so the screen is popped. Any other delete needs the item at that position
            // to have the same id, which guards against a stale position.
            if (busEvent.position < 0 && busEvent.commentId == fragment.sourceComment?.id()) {
                fragment.parentFragmentManager.popBackStack()
            } else {
                val item = fragment.commentsAdapter.getItemOrNull(busEvent.position) as? ContentItem
                if (item != null && item.id() == busEvent.commentId) {
                    fragment.commentsAdapter.removeReplyAt(busEvent.position)
                    // Both the comment-detail view model and this screen's view model drop their
                    // reply count by one.
                    fragment.loadViewModel(CommentDetailViewModel::class.java, true)
                        .addReplyCount(-1)
                    fragment.viewModel.increaseReplyCount(-1)
                }
            }
            return
        }
        if (busEvent is JoinBoardBusEvent) {
            if (busEvent.boardId != fragment.boardId) return
            fragment.viewModel.post?.updateJoinState(busEvent.state)
            return
        }
        if (busEvent is VoteEvent) {
            // A vote on the root id updates the stored source comment and rebinds the header's
            // vote view.
            if (busEvent.voteId == fragment.rootId) {
                val comment = fragment.sourceComment ?: return
                comment.updateVote(busEvent.voteType)
                sourceBinding.content.votesView.bindVote(
                    comment.voteUpCount(),
                    comment.voteDownCount(),
                    comment.voteState()
                )
            } else if (busEvent.position >= 0) {
                // A reply vote applies only when the item at that position still has the voted id.
                if ((fragment.commentsAdapter.getItemOrNull(busEvent.position) as? ContentItem)?.id() == busEvent.voteId) {
                    fragment.commentsAdapter.applyVote(busEvent)
                }
            }
            return
        }

        if (busEvent is ContentUpdateBusEvent && busEvent.type == GroupType.POST_REPLY) {
            fragment.commentsAdapter.applyUpdate(busEvent)
            return
        }
        if (busEvent is BlockedUserEvent) {
            // Blocking the source comment's author finishes the activity when it is a
            // PostCommentDetailActivity, and otherwise pops the back stack or finishes.
            if (fragment.sourceComment?.authorUserId() == busEvent.uid) {
                if (fragment.activity is PostCommentDetailActivity) {
                    fragment.activity?.finish()
                } else {
                    fragment.popBackStackOrFinish()
                }
            } else {
                fragment.launch {
                    // The filter and refreshWithDiff run on the main thread, where the adapter
                    // changes.
                    withContext(Dispatchers.Main) {
                        // Keeps every item that is not a ContentItem and every ContentItem written
                        // by another author.
                        val list = fragment.commentsAdapter.snapshotItems().filter {
                            val item = (it as? ContentItem)
                            !(item != null && item.authorUserId() == busEvent.uid)
                        }
                        fragment.commentsAdapter.refreshWithDiff(list)
                    }
                }
            }
            return
        }
    }
}
