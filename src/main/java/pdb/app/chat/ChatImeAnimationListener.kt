/*
 * Pads the chat input panel's bottom by the animated keyboard height minus the top bar height,
 * clamped at zero; the fraction is ignored.
 */
package pdb.app.chat

import pdb.app.chat.databinding.FragmentChatBinding

class ChatImeAnimationListener(
    private val binding: FragmentChatBinding,
    private val chatFragment: ChatFragment
) : (Int, Float) -> Unit {
    override fun invoke(height: Int, fraction: Float) {
        binding.chatInputPanel.setBottomPadding(
            (height - chatFragment.getTopBarHeightField()).coerceAtLeast(0)
        )
    }
}
