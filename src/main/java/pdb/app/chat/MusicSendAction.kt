/*
 * Forwards a picked Deezer track to the chat view model for sending.
 */
package pdb.app.chat

import pdb.app.repo.deezer.DeezerItem

class MusicSendAction(
    private val fragment: ChatFragment
) : (DeezerItem) -> Unit {
    override fun invoke(track: DeezerItem) {
        fragment.viewModel.sendMusic(track)
    }
}
