/*
 * Binds the profile layout to a fragment's view, using the content view inside a StateLayout root
 * when there is one.
 */
package pdb.app.user

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import pdb.app.base.wigets.StateLayout
import pdb.app.user.databinding.FragmentHomeUserProfileBinding

class FragmentBindingLookup : (Fragment) -> ViewBinding {
	override fun invoke(fragment: Fragment): ViewBinding {
		val view = fragment.requireView()
		return if (view is StateLayout) {
			// Falls back to the root view when no content view is found.
			val contentView = view.findContentView() ?: fragment.requireView()
			FragmentHomeUserProfileBinding.bind(contentView)
		} else {
			FragmentHomeUserProfileBinding.bind(fragment.requireView())
		}
	}
}
