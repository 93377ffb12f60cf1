package unnamed

import pdb.app.repo.common.VoteType

/**
 * Keeps the user's own vote on an item between server loads: [myVoteCount] and [myDownVoteCount]
 * are added to the server's like and dislike counts.
 */
abstract class VoteBase {
    protected var myVoteCount: Int = 0
    protected var myDownVoteCount: Int = 0

    abstract fun isVoteUp(): Boolean

    abstract fun isVoteDown(): Boolean

    /** Moves the local counts from the current vote to [voteType] (0 none, 1 like, 2 dislike). */
    open fun updateVote(voteType: VoteType) {
        if (isVoteUp()) myVoteCount -= 1
        if (isVoteDown()) myDownVoteCount -= 1
        when (voteType.voteType) {
            VoteType.Like.voteType -> myVoteCount += 1
            VoteType.Dislike.voteType -> myDownVoteCount += 1
        }
    }
}
