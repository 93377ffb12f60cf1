/*
 * Callback contract receiving a CallbackResult through a single onResult method.
 */
package unnamed;

public interface ResultListener {
    void onResult(CallbackResult result);
}
