package unnamed

import pdb.app.repo.profile.reaction.ProfileReactionSummary
import pdb.app.repo.profile.reaction.ProfileUserReaction

/**
 * Click handler bound to one reaction, passing its profileReaction to onPickReaction.
 */
private class ReactionPickAction(
    private val onPickReaction: (ProfileUserReaction) -> Unit,
    private val reaction: ProfileReactionSummary,
) : () -> Unit {
    override fun invoke() {
        onPickReaction(reaction.profileReaction)
    }

}
