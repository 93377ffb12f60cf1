/*
 * Builds the discover screen's view binding from a fragment's root view, first unwrapping a
 * StateLayout root to its content view.
 */
package pdb.app.search.discover

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import pdb.app.base.wigets.StateLayout
import pdb.app.search.databinding.FragmentHomeDiscoverBinding

class BindingFactory : (Fragment) -> ViewBinding {
    override fun invoke(fragment: Fragment): ViewBinding {
        // If findContentView returns null, the StateLayout itself is bound instead.
        return when (val view: View = fragment.requireView()) {
            is StateLayout -> FragmentHomeDiscoverBinding.bind(
                (view.findContentView() ?: fragment.requireView())
            )

            else -> FragmentHomeDiscoverBinding.bind(fragment.requireView())
        }
    }
}
