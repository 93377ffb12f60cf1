/*
 * Wraps a TokenProvider and remembers the last token it returned: getToken always fetches anew and
 * stores the result, while getCachedToken only reads that stored value.
 */
package unnamed;

public final class CachingTokenProvider implements TokenProvider {
    public String cachedToken;
    public final TokenProvider tokenProvider;

    public CachingTokenProvider(TokenProvider tokenProvider) {
        RuntimeChecks.checkParameterNotNull(tokenProvider, "tokenProvider");
        this.tokenProvider = tokenProvider;
        // getCachedToken yields this until getToken first runs.
        this.cachedToken = "";
    }

    @Override
    public String getToken() {
        return this.cachedToken = this.tokenProvider.getToken();
    }

    public final String getCachedToken() {
        return this.cachedToken;
    }
}
