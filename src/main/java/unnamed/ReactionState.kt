package unnamed

import pdb.app.repo.profile.reaction.BasicProfile
import pdb.app.repo.profile.reaction.ProfileReactionSummary
import pdb.app.repo.profile.reaction.ProfileUserReaction

/**
 * The reaction page of a profile: the reactions with their shares, the users' reaction comments
 * loaded so far, the list's load state, whether the user's feeling status is set, the reaction
 * the user picked, the state of sending it, and the profile reacted to.
 */
data class ReactionState(
    val summaries: List<ProfileReactionSummary>,
    val userReactions: List<ProfileUserReaction>,
    val loadState: LoadState,
    val statusChanged: Boolean,
    val selectedKey: String?,
    val submitState: LoadState = LoadState.NONE,
    val profile: BasicProfile? = null,
)
