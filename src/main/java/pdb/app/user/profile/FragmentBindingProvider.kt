/*
 * Builds the profile-detail view binding from a fragment's root view. If the root is a
 * StateLayout, it binds the layout's content view instead, so the binding finds its children
 * inside the wrapper.
 */
package pdb.app.user.profile

import androidx.fragment.app.Fragment
import pdb.app.base.wigets.StateLayout
import pdb.app.user.databinding.FragmentProfileDetailBinding

internal object FragmentBindingProvider : (Fragment) -> FragmentProfileDetailBinding {
    override fun invoke(fragment: Fragment): FragmentProfileDetailBinding {
        return if (fragment.requireView() is StateLayout) {
            val contentView = (fragment.requireView() as StateLayout).findContentView()
                ?: fragment.requireView()
            FragmentProfileDetailBinding.bind(contentView)
        } else {
            FragmentProfileDetailBinding.bind(fragment.requireView())
        }
    }
}
