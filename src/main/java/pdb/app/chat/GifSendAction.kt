/*
 * Forwards a picked GIF straight to the chat view model for sending.
 */
package pdb.app.chat

import pdb.app.common.giphy.GiphyItem

class GifSendAction(
    private val fragment: ChatFragment
) : (GiphyItem) -> Unit {
    override fun invoke(gif: GiphyItem) {
        fragment.viewModel.sendGif(gif)
    }
}
