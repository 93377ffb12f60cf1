package unnamed

import pdb.app.repo.common.VoteType

/**
 * A vote cast on post [postId] from a list: [position] is where the post was (-1 when unknown) and
 * [keyword] the search it was found under, used to look for it when the list has moved.
 */
data class LikeVoteOp(
    val postId: String,
    val vote: VoteType,
    val position: Int = -1,
    val keyword: String? = null,
) : BusEvent
