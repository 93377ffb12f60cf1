package pdb.app.profilebase.listdetail

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import pdb.app.base.wigets.StateLayout
import pdb.app.profilebase.databinding.FragmentProfileListDetailBinding

class BindingFactory : (Fragment) -> ViewBinding {
    override fun invoke(fragment: Fragment): ViewBinding {
        // requireView throws before the view exists, so call this only after view creation.
        val view = fragment.requireView()
        // A StateLayout root wraps the real content; bind to that content when it exists
        return if (view is StateLayout) {
            // If the StateLayout has no content view, the StateLayout root itself is bound.
            FragmentProfileListDetailBinding.bind(view.findContentView() ?: fragment.requireView())
        } else {
            FragmentProfileListDetailBinding.bind(fragment.requireView())
        }
    }
}
