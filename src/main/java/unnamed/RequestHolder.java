/*
 * A mutable holder that pairs a ranked config with its request source; both fields start unset.
 */
package unnamed;

public final class RequestHolder {
    public RankedItem config;
    public RequestSource source;

    public RequestHolder() {
    }
}
