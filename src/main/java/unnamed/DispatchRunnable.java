/*
 * Runnable that, when run, hands its stored request to the static Dispatcher.dispatch; host is
 * only stored.
 */
package unnamed;

public final class DispatchRunnable implements Runnable {
    public final Dispatcher host;
    public final DispatchRequest request;

    public DispatchRunnable(Dispatcher host, DispatchRequest request) {
        this.host = host;
        this.request = request;
    }

    @Override
    public final void run() {
        Dispatcher.dispatch(request);
    }
}
