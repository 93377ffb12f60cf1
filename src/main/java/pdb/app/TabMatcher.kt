/*
 * Predicate that is true when the given bottom-nav menu item has the same id as any item in the
 * tab list. An empty list always gives false.
 */
package pdb.app

import kotlin.jvm.internal.Lambda
import pdb.app.base.wigets.LottieBottomNavBar

class TabMatcher(private val tabs: List<LottieBottomNavBar.MenuItem>) : Lambda<Boolean>(1),
    (LottieBottomNavBar.MenuItem) -> Boolean {
    override fun invoke(menuItem: LottieBottomNavBar.MenuItem): Boolean {
        return tabs.any { it.id == menuItem.id }
    }
}
