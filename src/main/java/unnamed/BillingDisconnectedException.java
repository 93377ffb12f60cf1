/*
 * An unchecked exception whose message is always its own class name.
 */
package unnamed;

public final class BillingDisconnectedException extends RuntimeException {
    public BillingDisconnectedException() {
        super("BillingDisconnectedException");
    }
}
