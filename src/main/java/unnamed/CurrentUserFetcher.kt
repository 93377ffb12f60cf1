/*
 * Stores its network-state provider, socket factory and config, with a logger tagged for chat
 * output.
 */
package unnamed

class CurrentUserFetcher(private val networkStateProvider: NetworkStateProvider, private val socketFactory: SocketFactory, private val config: ChatConfig2) {

    private val logger = taggedLogger("Chat:CurrentUserFetcher")

    companion object
}
