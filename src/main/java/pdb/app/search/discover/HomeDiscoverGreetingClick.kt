/*
 * Tap handler that opens the personality page for a greeting's personality, passing its id and
 * display name.
 */
package pdb.app.search.discover

import pdb.app.base.router.Router
import pdb.app.repo.typology.DiscoverGreeting

class HomeDiscoverGreetingClick(
    val greeting: DiscoverGreeting
) : () -> Unit {
    override fun invoke() {
        Router.toPersonality(
            greeting.personality.id,
            greeting.personality.name()
        )
    }
}
