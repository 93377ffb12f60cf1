package pdb.app.profilebase.post

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.community.CommunityPost
import unnamed.CreateCommentEvent
import unnamed.EventBus
import unnamed.PostCommentCountBusEvent

internal class PostCommentCreateCollector(
    private val fragment: PostCommentReplyDetailFragment,
) : FlowCollector<CreateCommentEvent> {
    override suspend fun emit(value: CreateCommentEvent) {
        onReplyState(value)
    }

    /**
     * A null comment means the reply failed. Loading is dismissed in both cases.
     */
    suspend fun onReplyState(event: CreateCommentEvent) {
        event.content
        val position = event.position
        val comment = event.comment
        fragment.dismissLoading()
        if (comment == null) {
            fragment.inputSheet?.onReplyFailed()
        } else {
            fragment.inputSheet?.onReplySucceeded()
            fragment.adapter.addData(listOf(comment))
            fragment.viewModel.increaseReplyCount()
            fragment.updateReplyState(1)
            // Only CommunityPost replies bump the post-level count and notify other screens. The
            // count sent is the event's position.
            if (comment is CommunityPost) {
                fragment.obtainViewModel(
                    PostCommentDetailViewModel::class.java,
                    true
                ).increaseReplyCount()

                EventBus.post(
                    PostCommentCountBusEvent(
                        comment.boardId(),
                        comment.postId(),
                        count = position,
                    )
                )
            }
        }
    }
}
