/*
 * isEnabled reports false unless a subclass overrides it.
 */
package unnamed;

public abstract class RetryableBase extends RetryPolicy {
    @Override
    public boolean isEnabled() {
        return false;
    }
}
