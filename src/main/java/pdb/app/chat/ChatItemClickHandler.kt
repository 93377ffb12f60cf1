/*
 * Callable handler that passes a chosen AudioItem to the fragment's ChatViewModel through
 * sendAudio.
 */
package pdb.app.chat

import unnamed.AudioItem

class ChatItemClickHandler(private val fragment: ChatFragment) : (AudioItem) -> Unit {
    override fun invoke(item: AudioItem) {
        val viewModel: ChatViewModel = fragment.getViewModel()
        viewModel.sendAudio(item)
    }
}
