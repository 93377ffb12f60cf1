/*
 * Pads the scroller's top by the measured height of the given view and sizes the peek area from
 * the root and top bar heights. Both read measured sizes, which are 0 before the views are
 * measured.
 */
package pdb.app.user.profile

import android.view.View
import android.view.ViewGroup

class PeekLayoutAdjuster(
    private val view: View,
    private val profileScrollerView: ProfileScrollerView,
    private val fragment: ProfileDetailFragment
) : Runnable {

    override fun run() {
        val measuredHeight = view.measuredHeight
        profileScrollerView.setPadding(
            profileScrollerView.paddingLeft,
            measuredHeight,
            profileScrollerView.paddingRight,
            profileScrollerView.paddingBottom
        )
        val peek = fragment.binding.peek
        val layoutParams = peek.layoutParams as ViewGroup.LayoutParams
        // The peek area takes a quarter of the space below the top bar
        layoutParams.height = (fragment.binding.root.measuredHeight
                - fragment.binding.topBar.measuredHeight) / 4
        peek.layoutParams = layoutParams
    }
}
