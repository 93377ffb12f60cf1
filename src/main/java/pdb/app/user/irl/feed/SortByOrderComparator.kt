package pdb.app.user.irl.feed

import java.util.Comparator

/**
 * Orders overlays by ascending actionIndex; equal indexes compare as 0.
 */
class SortByOrderComparator : Comparator<FeedsPagerFragment.OverlayAction> {
    override fun compare(o1: FeedsPagerFragment.OverlayAction, o2: FeedsPagerFragment.OverlayAction): Int {
        return compareValues(o1.actionIndex, o2.actionIndex)
    }
}
