package pdb.app.repo.community

import androidx.annotation.Keep
import pdb.app.repo.analysis.Author
import pdb.app.repo.audios.Audio
import pdb.app.repo.board.Board
import pdb.app.repo.common.VoteType
import pdb.app.repo.user.UserItem
import pdb.app.repo.post.PostImage
import pdb.app.repo.post.PostReply

/**
 * One post of a community feed (home, region, following, boards). [extra], [isPlayed], [isReset]
 * and [fromFollowing] are kept by the app: what a feed cell still has to show or replay.
 */
@Keep
data class FeedData(
    val id: String,
    val type: String,
    val author: Author?,
    val board: Board?,
    val title: String?,
    val content: String?,
    val createTimestamp: Long,
    val images: List<PostImage>?,
    val audios: List<Audio>?,
    val commentCount: Int,
    val likeCount: Int,
    val dislikeCount: Int,
    val myLikeDislikeAction: Int,
    val hotReplies: List<PostReply>?,
    val extra: Map<String, Any>? = null,
    val isPlayed: Boolean = false,
    val isReset: Boolean = false,
    val fromFollowing: Boolean = false,
) : CommunityPost {
    // The viewer's vote after a local change, until the feed is loaded again.
    private var localVote: Int? = null

    private fun vote(): Int = localVote ?: myLikeDislikeAction

    override fun id(): String = id
    override fun author(): UserItem? = author
    override fun authorCoverUrl(): String? = author?.image?.picURL
    override fun authorUsername(): String = author?.username.orEmpty()
    override fun authorUserId(): String = author?.id.orEmpty()
    override fun board(): Board? = board
    override fun boardId(): String = board?.id.orEmpty()
    override fun boardName(): String? = board?.name
    override fun boardCoverUrl(): String? = board?.coverUrl()
    override fun title(): String? = title
    override fun content(): String = content.orEmpty()
    override fun richContent(): CharSequence = content.orEmpty()
    override fun commentCount(): Int = commentCount
    override fun timestamp(): Long = createTimestamp
    override fun postImages(): List<PostImage>? = images
    override fun audios(): List<Audio>? = audios
    override fun hotReplies(): List<PostReply>? = hotReplies
    override fun isDeleted(): Boolean = false
    override fun isVoteUp(): Boolean = vote() == VoteType.Like.voteType
    override fun isVoteDown(): Boolean = vote() == VoteType.Dislike.voteType

    // The server counts include the viewer's vote as loaded; a local change moves them by one.
    override fun voteUpCount(): Int =
        likeCount + (if (vote() == VoteType.Like.voteType) 1 else 0) -
            (if (myLikeDislikeAction == VoteType.Like.voteType) 1 else 0)

    override fun voteDownCount(): Int =
        dislikeCount + (if (vote() == VoteType.Dislike.voteType) 1 else 0) -
            (if (myLikeDislikeAction == VoteType.Dislike.voteType) 1 else 0)

    override fun updateVote(voteType: VoteType) {
        localVote = voteType.voteType
    }

    /** Prepares the hot replies' display text ahead of binding. */
    fun preParse() {
        hotReplies?.forEach { it.preParse() }
    }
}
