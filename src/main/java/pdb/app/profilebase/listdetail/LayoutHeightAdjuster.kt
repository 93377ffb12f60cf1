/*
 * A Runnable that fits the profile layout below a measured view: it sets the top padding of the
 * profiles layout to that view's measured height and resizes the tab pagers.
 */
package pdb.app.profilebase.listdetail

import android.view.View
import unnamed.dpToPx

class LayoutHeightAdjuster(
    private val view: View,
    private val fragment: ProfileListDetailFragment
) : Runnable {
    /**
     * This reads measured heights, so it must run after layout; before measuring, those heights
     * are zero.
     */
    override fun run() {
        fragment.binding.layoutProfiles.setPadding(
            fragment.binding.layoutProfiles.paddingLeft,
            view.measuredHeight,
            fragment.binding.layoutProfiles.paddingRight,
            fragment.binding.layoutProfiles.paddingBottom
        )
        val layoutParams = fragment.binding.tabPagers.layoutParams
        // For example, a 2000px root, 46dp converted to 138px, and a 300px peek layout give a
        // pager height of 1562px.
        layoutParams.height =
            fragment.binding.root.height - 46.dpToPx(fragment.requireContext()) -
                fragment.binding.layoutPeek.measuredHeight
        fragment.binding.tabPagers.layoutParams = layoutParams
    }
}
