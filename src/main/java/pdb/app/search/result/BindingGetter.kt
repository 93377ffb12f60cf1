/*
 * Builds a FragmentSearchingResultBinding from the fragment's root view, binding to the
 * StateLayout's content view when there is one and to the root view otherwise.
 */
package pdb.app.search.result

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import pdb.app.base.wigets.StateLayout
import pdb.app.search.databinding.FragmentSearchingResultBinding

class BindingGetter : (Fragment) -> ViewBinding {
    override fun invoke(fragment: Fragment): ViewBinding {
        val view = fragment.requireView()
        // A StateLayout root wraps the real content view
        return if (view is StateLayout) {
            // If findContentView returns null, the root StateLayout itself is bound.
            FragmentSearchingResultBinding.bind(view.findContentView() ?: fragment.requireView())
        } else {
            FragmentSearchingResultBinding.bind(fragment.requireView())
        }
    }
}
