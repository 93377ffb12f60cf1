/*
 * Builds the editor view binding from the fragment's view. When that view is a StateLayout it
 * binds to the layout's content view, otherwise to the root view itself.
 */
package pdb.app.user.irl.editor

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import pdb.app.base.wigets.StateLayout
import pdb.app.user.databinding.FragmentStoryEditorBinding

class StoryEditorBindingFactory : (Fragment) -> ViewBinding {

    override fun invoke(fragment: Fragment): ViewBinding {
        // fragment_story_editor
        val root =
            (fragment.requireView() as? StateLayout)?.findContentView() ?: fragment.requireView()
        return FragmentStoryEditorBinding.bind(root)
    }
}
