/*
 * Builds the detail screen's view binding from a fragment's root view. When the root is a
 * StateLayout, it binds to the layout's content view and falls back to the root if findContentView
 * returns null. requireView throws when the fragment has no view.
 */
package pdb.app.profilebase.comment

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import pdb.app.base.wigets.StateLayout
import pdb.app.profilebase.databinding.FragmentCommentsDetailBinding

internal class CommentDetailBindingFactory : (Fragment) -> ViewBinding {

    override fun invoke(fragment: Fragment): ViewBinding {
        val bind = if (fragment.requireView() is StateLayout) {
            val contentView =
                (fragment.requireView() as StateLayout).findContentView() ?: fragment.requireView()
            FragmentCommentsDetailBinding.bind(contentView)
        } else {
            FragmentCommentsDetailBinding.bind(fragment.requireView())
        }
        return bind
    }
}
