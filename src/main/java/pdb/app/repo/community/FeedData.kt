package pdb.app.repo.community

import androidx.annotation.Keep
import pdb.app.repo.analysis.Author
import pdb.app.repo.audios.Audio
import pdb.app.repo.board.Board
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
) {
    /** Prepares the hot replies' display text ahead of binding. */
    fun preParse() {
        hotReplies?.forEach { it.preParse() }
    }
}
