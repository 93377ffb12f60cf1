/*
 * Pads the input panel by insets.height(false) minus the top bar height, never below zero, and
 * clears input focus once insets.height() is zero or less.
 */
package pdb.app.chat

import pdb.app.chat.databinding.FragmentChatBinding
import unnamed.ImeInsets

class ChatInsetsListener(
    private val binding: FragmentChatBinding,
    private val chatFragment: ChatFragment
) : (ImeInsets) -> Unit {
    override fun invoke(insets: ImeInsets) {
        binding.chatInputPanel.setBottomPadding(
            (insets.height(false) - chatFragment.getTopBarHeightField()).coerceAtLeast(0)
        )
        if (insets.height() <= 0) {
            binding.chatInputPanel.clearInputFocus()
        }
    }
}
