/*
 * Unpins a comment on the server, then shows a success toast and clears the local pin flag. This
 * mirrors the pin operation, but here the toast comes before the state change.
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

suspend fun Comment.unpinComment(boardInfo: BoardItem?) {
    // Fails with ClassCastException unless this Comment is also a CommunityPost.
    val commentInfo = this as CommunityPost
    // When boardInfo is null, the board id falls back to the one stored on the comment.
    val result: NoDataResult = RepositoryExecutor.execute(PostService::class.java) {
        unpinPost(
            boardInfo?.id ?: commentInfo.boardId(),
            commentInfo.postId()
        )
    }
    handleError(result.error)
    AppToast.showSuccessResource()
    // The flag is cleared only once handleError has returned, so the local state follows the
    // server request.
    setIsPin(false)
}
