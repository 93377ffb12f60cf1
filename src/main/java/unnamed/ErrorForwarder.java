/*
 * Callback that treats its result as a ResponseSink and reports the stored failure's message to it
 * as an error built with code 12.
 */
package unnamed;

public final class ErrorForwarder implements ResultCallback {
    public final ThrowableHolder failure;

    public ErrorForwarder(ThrowableHolder throwable) {
        this.failure = throwable;
    }

    @Override
    public final void onResult(Object result) {
        ((ResponseSink) result).onError(ErrorFactory.create(12, ((Throwable) this.failure).getMessage(), null));
    }
}
