/*
 * Runnable that places the profile cover below a measured view, then has the fragment recompute
 * its layout sizes.
 */
package pdb.app.user

import android.view.View
import android.view.ViewGroup

import unnamed.DensityUtils

class ApplyCoverMarginRunnable(
    private val view: View,
    private val fragment: UserProfileFragment
) : Runnable {

    override fun run() {
        val ivCover = fragment.binding.ivCover
        val margin = ivCover.layoutParams as ViewGroup.MarginLayoutParams
        // Must run after measurement; otherwise measuredHeight is 0 and the cover sits only 12 dp
        // from the top.
        margin.topMargin = view.measuredHeight + DensityUtils.dpToPx(12)
        ivCover.layoutParams = margin
        fragment.updateLayoutSizes()
    }
}
