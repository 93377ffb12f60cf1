/*
 * Caches a provider's token, with an empty string meaning none, so ensureToken fetches only while
 * it is empty.
 */
package unnamed

class TokenStore : TokenManager {
    private lateinit var provider: TokenSource

    @Volatile
    private var token: String = ""

    /**
     * Throws if called before setProvider, since provider is lateinit.
     */
    override fun fetchToken(): String = provider.fetchToken()
        .also { token = it }

    override fun clearToken() {
        token = ""
    }

    override fun hasToken(): Boolean = token.isNotEmpty()

    override fun currentToken(): String = token

    override fun setProvider(provider: CachingTokenProvider) {
        this.provider = provider
        // Seeds the token from the provider's cache, so hasToken can be true without a fetch.
        this.token = provider.getCachedToken()
    }

    override fun ensureToken() {
        if (!hasToken()) fetchToken()
    }

    override fun hasProvider(): Boolean = this::provider.isInitialized

    companion object
}
