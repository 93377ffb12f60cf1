/*
 * Runnable that, when run, tells the stored listener loading failed, using code 4 and a web-view
 * timeout message.
 */
package unnamed;

public final class WebViewTimeoutTask implements Runnable {
    public final AdListener listener;

    public WebViewTimeoutTask(AdListener adListener) {
        this.listener = adListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.listener.onAdFailedToLoad(new AdError(4, "Web view timed out."));
    }
}
