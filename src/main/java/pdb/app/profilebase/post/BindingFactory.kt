/*
 * Builds a FragmentPostCommentsDetailBinding from a fragment's root view, so the view must already
 * exist because requireView throws otherwise.
 */
package pdb.app.profilebase.post

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import pdb.app.base.wigets.StateLayout
import pdb.app.profilebase.databinding.FragmentPostCommentsDetailBinding

private object BindingFactory : (Fragment) -> ViewBinding {
    override fun invoke(
        fragment: Fragment
    ): ViewBinding {
        return fragment.requireView().let { rootView ->
            when (rootView) {
                is StateLayout -> FragmentPostCommentsDetailBinding
                    .bind(rootView.findContentView() ?: fragment.requireView())

                else -> FragmentPostCommentsDetailBinding.bind(fragment.requireView())
            }
        }
    }
}
