/*
 * Single-method callback through which a CallbackResult is delivered to the implementer.
 */
package unnamed;

public interface ResultCallback4 {
    void onResult(CallbackResult result);
}
