package unnamed

import pdb.app.repo.profile.CognitiveFunctions
import pdb.app.repo.profile.MbtiLetterStatus
import pdb.app.repo.profile.VoteBreakdown

/**
 * What the type-vote card of a character profile (ProfileVotesView) shows: the voted letters, their
 * status, the cognitive functions, the vote breakdowns and count; hidden while [canSeeVotes] is false.
 */
data class ProfileVotesState(
    val selectedLetters: String?,
    val letterStatus: MbtiLetterStatus?,
    val functions: CognitiveFunctions?,
    val votedList: List<VoteBreakdown>?,
    val voteCount: Int,
    val canSeeVotes: Boolean,
    val canUpdate: Boolean = true,
)
