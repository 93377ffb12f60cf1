package unnamed

import io.getstream.chat.android.client.ChatClient

object ChatClientProvider {
    /** The app's chat client, set up if it is not yet. */
    fun initClientOrDefault(): ChatClient = ImManager.initClientOrDefault()
}
