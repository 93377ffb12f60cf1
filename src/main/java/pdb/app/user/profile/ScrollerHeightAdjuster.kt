/*
 * Sizes the given view to the space left below the top bar and the peek tab. For example, a 2000
 * px root minus a 200 px bar and a 120 px tab gives 1680 px.
 */
package pdb.app.user.profile

import android.view.View
import android.view.ViewGroup
import pdb.app.user.databinding.FragmentProfileDetailBinding

class ScrollerHeightAdjuster(
    private val view: View,
    private val fragment: ProfileDetailFragment
) : Runnable {

    override fun run() {
        val layoutParams = view.layoutParams as ViewGroup.LayoutParams
        val binding: FragmentProfileDetailBinding = fragment.binding
        layoutParams.height = binding.root.measuredHeight - binding.topBar.measuredHeight - binding.peekTab.measuredHeight
        view.layoutParams = layoutParams
    }
}
