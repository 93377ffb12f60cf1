/*
 * Binds the email-code-verify layout for a fragment, using the StateLayout's content view when the
 * root is a StateLayout and falling back to the root view otherwise.
 */
package pdb.app.common.auth

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import pdb.app.base.wigets.StateLayout
import pdb.app.common.databinding.FragmentEmailCodeVerifyBinding

class EmailCodeVerifyBinder : (Fragment) -> ViewBinding {

    override fun invoke(fragment: Fragment): ViewBinding {
        val root = fragment.requireView()
        val binding = if (root is StateLayout) {
            // If findContentView() returns null, the whole root is bound instead, so the binding
            // lookups then search the StateLayout itself.
            FragmentEmailCodeVerifyBinding.bind(root.findContentView() ?: fragment.requireView())
        } else {
            FragmentEmailCodeVerifyBinding.bind(fragment.requireView())
        }
        return binding
    }

}
