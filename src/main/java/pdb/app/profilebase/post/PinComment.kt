/*
 * Pins a comment on the server, then marks it pinned locally and shows a success toast. The board
 * id comes from boardInfo when it is given, and otherwise from the comment itself.
 */
package pdb.app.profilebase.post

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessResource
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.community.CommunityPost
import unnamed.Comment
import unnamed.BoardItem
import unnamed.PostService
import unnamed.RepositoryExecutor
import unnamed.handleError

suspend fun Comment.pinComment(boardInfo: BoardItem?) {
    // The cast requires this Comment to also be a CommunityPost.
    val commentInfo = this as CommunityPost
    val result: NoDataResult = RepositoryExecutor.execute(PostService::class.java) {
        pinPost(
            boardInfo?.id ?: commentInfo.boardId(),
            commentInfo.postId()
        )
    }
    handleError(result.error)
    // The local pin flag changes only after the request and handleError have both returned.
    setIsPin(true)
    AppToast.showSuccessResource()
}
