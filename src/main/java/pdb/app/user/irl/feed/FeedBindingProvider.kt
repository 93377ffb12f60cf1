package pdb.app.user.irl.feed

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import pdb.app.base.wigets.StateLayout
import pdb.app.user.databinding.FragmentStoryFeedsPagerBinding

/**
 * Creates a new binding from the fragment's view on every call; requireView throws if the view
 * does not exist.
 */
class FeedBindingProvider : (Fragment) -> ViewBinding {

    override fun invoke(fragment: Fragment): ViewBinding {
        val view = fragment.requireView()
        return if (view is StateLayout) {
            // Bind to the state layout's content view, or to the root view when it has none
            FragmentStoryFeedsPagerBinding.bind(view.findContentView() ?: fragment.requireView())
        } else {
            FragmentStoryFeedsPagerBinding.bind(fragment.requireView())
        }
    }
}
