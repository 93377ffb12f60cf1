/*
 * Click callback for a reaction item that passes the summary's profileReaction to onPickReaction
 * on each call.
 */
package unnamed

import pdb.app.network.bean.ProfileReactionIcon
import pdb.app.repo.profile.reaction.ProfileReactionSummary

internal class ReactionPickAction(
    private val onPickReaction: (ProfileReactionIcon) -> Unit,
    private val reaction: ProfileReactionSummary,
) : () -> Unit {
    override fun invoke() {
        onPickReaction(reaction.profileReaction)
    }

}
