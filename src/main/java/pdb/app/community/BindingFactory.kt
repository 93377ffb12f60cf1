package pdb.app.community

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import pdb.app.base.wigets.StateLayout
import pdb.app.community.databinding.FragmentHomeCommunityTabBinding

// A StateLayout root is bound through its content view, falling back to the root itself.
val BindingFactory: (Fragment) -> ViewBinding = { fragment: Fragment ->
  when (val view: View = fragment.requireView()) {
    is StateLayout -> FragmentHomeCommunityTabBinding.bind(view.findContentView() ?: fragment.requireView())
    else -> FragmentHomeCommunityTabBinding.bind(fragment.requireView())
  }
}
