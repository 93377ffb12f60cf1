package pdb.app.user.irl.feed

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import pdb.app.base.wigets.StateLayout
import pdb.app.user.databinding.FragmentStoryFeedsPagerPerfBinding

class FeedsPagerBindingFactory : (Fragment) -> ViewBinding {

  override fun invoke(fragment: Fragment): ViewBinding {
    // requireView throws when the fragment has no view, so call this only between onCreateView and
    // onDestroyView.
    return when (val view = fragment.requireView()) {
      // A StateLayout root wraps the real content; bind to that content when it exists.
      is StateLayout -> {
        // Without a content view, the StateLayout root itself is bound instead.
        val contentView: View = view.findContentView() ?: fragment.requireView()
        FragmentStoryFeedsPagerPerfBinding.bind(contentView)
      }
      else -> FragmentStoryFeedsPagerPerfBinding.bind(fragment.requireView())
    }
  }
}
