/*
 * Moves the alert's content box down by half the icon's measured height, as both top margin and
 * top padding. It must run after the icon has been measured, or the height is still zero.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

import pdb.app.base.databinding.ViewAppAlertBinding

class AlertOffsetRunnable(
    private val view: View,
    private val binding: ViewAppAlertBinding
) : Runnable {
    override fun run() {
        binding.contentRoot.apply {
            // The cast assumes contentRoot's parent gives it margin-capable layout params; any
            // other kind throws ClassCastException.
            val lp = layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = view.measuredHeight/2
            layoutParams = lp
            setPadding(paddingLeft, view.measuredHeight/2, paddingRight, paddingBottom)
        }
    }
}
