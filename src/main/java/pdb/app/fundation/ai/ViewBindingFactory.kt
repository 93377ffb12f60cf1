/*
 * Builds the info-edit binding for a fragment whose view already exists, because requireView
 * throws otherwise. If the root is a StateLayout, the binding is bound to its content view, or to
 * the root when findContentView returns null.
 */
package pdb.app.fundation.ai

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import pdb.app.base.wigets.StateLayout
import pdb.app.fundation.databinding.FragmentAiFriendInfoEditBinding

class ViewBindingFactory : (Fragment) -> ViewBinding {
    override fun invoke(fragment: Fragment): ViewBinding {
        val targetView = fragment.requireView()
        return if (targetView is StateLayout) {
            FragmentAiFriendInfoEditBinding.bind(
                targetView.findContentView() ?: fragment.requireView()
            )
        } else {
            FragmentAiFriendInfoEditBinding.bind(fragment.requireView())
        }
    }
}
