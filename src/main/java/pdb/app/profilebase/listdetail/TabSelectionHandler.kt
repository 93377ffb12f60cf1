/*
 * Builds the tab click handler for three tabs whose names are filterTabs[0] to [2]. A click jumps
 * the pager without animation to the matching page, calls items() on that page if it is a Pager,
 * and logs one analytics event per tab. The sort filter is shown for the first two tabs and made
 * invisible, keeping its space, for the third. Unknown names do nothing.
 */
package pdb.app.profilebase.listdetail

import android.view.View
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import unnamed.Analytics3

fun tabSelectionHandler(
    filterTabs: List<String>,
    fragmentOwner: ProfileListDetailFragment,
    getPagerFragment: (Int) -> Fragment?
): (View, String) -> Unit = { tabView: View, tabName: String ->
    when (tabName) {
        // Branches are tried in order. A name matching no entry reads all three, so fewer than
        // three entries throws IndexOutOfBoundsException; with duplicate names, the first matching
        // branch wins.
        filterTabs[0] -> {
            fragmentOwner.binding.sortFilterView.isVisible = true
            fragmentOwner.binding.tabPagers.setCurrentItem(0, false)
            (getPagerFragment(0) as? ProfileListDetailFragment.Pager)?.items()
            Analytics3.logEvent("subcategoryCharacterClick")
        }

        filterTabs[1] -> {
            fragmentOwner.binding.sortFilterView.isVisible = true
            fragmentOwner.binding.tabPagers.setCurrentItem(1, false)
            (getPagerFragment(1) as? ProfileListDetailFragment.Pager)?.items()
            Analytics3.logEvent("subcategoryCastsClick")
        }

        filterTabs[2] -> {
            // Here isInvisible keeps the sort filter's layout space, so the view does not shift
            // between tabs.
            fragmentOwner.binding.sortFilterView.isInvisible = true
            fragmentOwner.binding.tabPagers.setCurrentItem(2, false)
            (getPagerFragment(2) as? ProfileListDetailFragment.Pager)?.items()
            Analytics3.logEvent("subcategoryCrewsClick")
        }

        else -> Unit
    }
}
