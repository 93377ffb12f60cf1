/*
 * A predicate that keeps vote breakdowns whose system is Enneagram or Four Letter, ignoring letter
 * case.
 */
package unnamed

import pdb.app.repo.profile.VoteBreakdown

object PersonalityVoteFilter : (VoteBreakdown) -> Boolean {
    override fun invoke(it: VoteBreakdown): Boolean {
        return it.system.equals("Enneagram", true) ||
                it.system.equals("Four Letter", true)
    }
}
