/*
 * Creates channel list presenters that pair a given channels flow with one client state fixed per
 * factory.
 */
package unnamed

import io.getstream.chat.android.client.ChatClient
import kotlinx.coroutines.flow.StateFlow

open class ChannelListPresenterFactory(
    val clientState: ClientState = ChatClient.instance().clientState,
) {

    open fun createPresenter(channels: StateFlow): ChannelListPresenter {
        return DefaultChannelListPresenter(channels, clientState)
    }
}
