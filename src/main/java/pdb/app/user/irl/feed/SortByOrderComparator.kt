/*
 * Orders overlay actions by ascending actionIndex, so an action with index 2 sorts before one with
 * index 3.
 */
package pdb.app.user.irl.feed

import java.util.Comparator

class SortByOrderComparator : Comparator<HomeFeedsFragment.OverlayAction> {
    override fun compare(o1: HomeFeedsFragment.OverlayAction, o2: HomeFeedsFragment.OverlayAction): Int {
        return compareValues(o1.actionIndex, o2.actionIndex)
    }
}
