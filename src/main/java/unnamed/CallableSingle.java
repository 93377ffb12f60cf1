/*
 * Runs a Callable once per subscriber and reports the outcome to a ResultObserver: a non-null
 * value as success, null as completion, a thrown error as failure. A fresh disposable is handed
 * out before the call so the subscriber can cancel, and disposal is checked again after the call.
 */
package unnamed;

import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class CallableSingle extends SingleBase implements Callable {
    public final Callable callable;

    public CallableSingle(Callable callable) {
        this.callable = callable;
    }

    @Override
    public Object call() throws Exception {
        return callable.call();
    }

    @Override
    public void subscribeActual(ResultObserver observer) {
        DisposableToken disposable = DisposableFactory.create();
        observer.onSubscribe(disposable);
        if (!disposable.isDisposed()) {
            Object result;
            try {
                result = this.callable.call();
            } catch (Throwable e) {
                FatalErrors.throwIfFatal(e);
                if (!disposable.isDisposed()) {
                    observer.onError(e);
                } else {
                    // Once disposed, the observer no longer gets events, so the error goes to the
                    // global handler instead of being dropped.
                    GlobalErrorHandler.onError(e);
                }
                return;
            }
            if (!disposable.isDisposed()) {
                if (result == null) {
                    observer.onComplete();
                } else {
                    observer.onSuccess(result);
                }
            }
        }
    }
}
