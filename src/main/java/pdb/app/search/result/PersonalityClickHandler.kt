/*
 * Opens a tapped personality's screen, passing an empty name when it has none.
 */
package pdb.app.search.result

import pdb.app.base.router.Router
import pdb.app.repo.Personality

object PersonalityClickHandler : (Personality) -> Unit {
    override fun invoke(personality: Personality) {
        Router.toPersonality(personality.id(), personality.personality ?: "")
    }
}
