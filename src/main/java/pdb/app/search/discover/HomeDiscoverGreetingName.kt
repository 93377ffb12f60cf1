/*
 * Gives the greeting profile's localized i18n name, falling back to the plain name when that is
 * null.
 */
package pdb.app.search.discover

import pdb.app.repo.typology.DiscoverGreeting
import unnamed.localized

class HomeDiscoverGreetingName(private val greeting: DiscoverGreeting) : () -> String {
    override fun invoke(): String {
        return greeting.profile.i18n?.localized() ?: greeting.profile.name
    }
}
