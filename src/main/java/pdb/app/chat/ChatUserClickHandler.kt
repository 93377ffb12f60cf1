/*
 * Callable handler that passes a chosen DeezerItem to the fragment's ChatViewModel through
 * sendMusic.
 */
package pdb.app.chat

import pdb.app.repo.deezer.DeezerItem

class ChatUserClickHandler(private val fragment: ChatFragment) : (DeezerItem) -> Unit {
    override fun invoke(item: DeezerItem) {
        val viewModel: ChatViewModel = fragment.getViewModel()
        viewModel.sendMusic(item)
    }
}
