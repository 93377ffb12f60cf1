package unnamed

import pdb.app.repo.common.VoteType

/**
 * A vote on a post or a reply (voteId), posted on the event bus; position is the list index of the
 * voted item, or -1 when it is not known.
 */
data class VoteEvent(
    val voteId: String,
    val voteType: VoteType,
    val position: Int,
    val postId: String,
) : BusEvent
