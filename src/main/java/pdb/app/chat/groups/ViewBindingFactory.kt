/*
 * Builds the moderators-screen binding for a fragment. It binds to a StateLayout's content view
 * when the root is a StateLayout, and to the root itself otherwise.
 */
package pdb.app.chat.groups

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import pdb.app.base.wigets.StateLayout
import pdb.app.chat.databinding.FragmentGroupModeratorsBinding

class ViewBindingFactory : (Fragment) -> FragmentGroupModeratorsBinding {

    override fun invoke(fragment: Fragment): FragmentGroupModeratorsBinding {
        return when (val view = fragment.requireView()) {
            is StateLayout -> {
                // If findContentView returns null, it falls back to binding the root view.
                val content = view.findContentView() ?: fragment.requireView()
                FragmentGroupModeratorsBinding.bind(content)
            }

            else -> {
                FragmentGroupModeratorsBinding.bind(view)
            }
        }
    }
}
