/*
 * Compares a reaction's key with the active key on each call; a null activeKey matches only a null
 * reaction key.
 */
package unnamed

import pdb.app.repo.profile.reaction.ProfileReactionSummary

internal class ReactionActiveCheck(
    private val reaction: ProfileReactionSummary,
    private val activeKey: String?,
) : () -> Boolean {

    override fun invoke(): Boolean {
        return reaction.profileReaction.key == activeKey
    }
}
