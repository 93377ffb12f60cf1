package pdb.app.common.auth

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import pdb.app.base.wigets.StateLayout
import pdb.app.common.databinding.FragmentEmailInputBinding

class EmailInputBinder : (Fragment) -> ViewBinding {

    /**
     * With a StateLayout root, the binding uses its content view and falls back to the root if
     * that is null. requireView throws before the view exists.
     */
    override fun invoke(fragment: Fragment): ViewBinding {
        val root = fragment.requireView()
        val binding = if (root is StateLayout) {
            FragmentEmailInputBinding.bind(root.findContentView() ?: fragment.requireView())
        } else {
            FragmentEmailInputBinding.bind(fragment.requireView())
        }
        return binding
    }

}
