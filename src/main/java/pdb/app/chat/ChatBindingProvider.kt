/*
 * Binds FragmentChatBinding to a fragment's view; when the root view is a StateLayout it binds to
 * that layout's content view instead, falling back to the root when findContentView returns null.
 */
package pdb.app.chat

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import pdb.app.base.wigets.StateLayout
import pdb.app.chat.databinding.FragmentChatBinding

class ChatBindingProvider : (Fragment) -> ViewBinding {
    override fun invoke(fragment: Fragment): ViewBinding {
        return if (fragment.requireView() is StateLayout) {
            FragmentChatBinding.bind((fragment.requireView() as StateLayout).findContentView()
                ?: fragment.requireView())
        } else {
            FragmentChatBinding.bind(fragment.requireView())
        }
    }
}
