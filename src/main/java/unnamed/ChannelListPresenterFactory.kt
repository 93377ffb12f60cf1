package unnamed

import io.getstream.chat.android.client.ChatClient

/**
 * The default client state is fetched once per factory, then shared by every presenter it creates.
 */
open class ChannelListPresenterFactory(
    val clientState: ClientState = ChatClient.instance().clientState,
) {

    open fun createPresenter(channels: AdLoadState): ChannelListPresenter {
        return DefaultChannelListPresenter(channels, clientState)
    }
}
