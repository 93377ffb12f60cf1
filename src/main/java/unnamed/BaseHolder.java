/*
 * Abstract SingleBase that keeps the wrapped UpstreamSingle in a public final field.
 */
package unnamed;

public abstract class BaseHolder extends SingleBase {
    public final UpstreamSingle delegate;

    public BaseHolder(UpstreamSingle delegate) {
        this.delegate = delegate;
    }
}
