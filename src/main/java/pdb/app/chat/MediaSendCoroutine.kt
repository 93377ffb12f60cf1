package pdb.app.chat

import github.leavesczy.matisse.MediaResource
import kotlinx.coroutines.delay

/**
 * Sends the picked media items one by one, pausing briefly between them.
 */
class MediaSendCoroutine(
    private val items: List<MediaResource>,
    private val chatFragment: ChatFragment,
) {

    suspend fun run() {
        val fragment = chatFragment
        val itemsList = items
        // Sends in list order, 20 ms apart. A missing context ends the run and leaves later items
        // unsent.
        itemsList.forEach { item ->
            fragment.getViewModel().sendMedia(
                fragment.context ?: return,
                item.uri,
                fragment.getViewModel().takeQuotedMessage()
            )
            delay(20)
        }
    }
}
