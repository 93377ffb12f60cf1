package unnamed

import android.content.Context
import android.content.Intent
import pdb.app.repo.common.VoteType

/**
 * The text of a comment as it is shared or translated.
 */
fun Comment.toText(): String = content()?.toString().orEmpty()

/**
 * The viewer's vote on this comment: Like, Dislike or Unlike.
 */
fun Comment.voteState(): VoteType = when {
    isVoteUp() -> VoteType.Like
    isVoteDown() -> VoteType.Dislike
    else -> VoteType.Unlike
}

/**
 * Opens the share sheet with [text].
 */
fun Context.shareText(text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * The comment's author as the id, name and cover a reply input shows.
 */
fun Comment.toCoverNameInfo(): pdb.app.base.router.BasicCoverNameInfo =
    pdb.app.base.router.BasicCoverNameInfo(authorUserId().orEmpty(), authorUsername().orEmpty(), authorCoverUrl())
