/*
 * Handles a click message from an ad web view: it applies the message's click parameters to the
 * view, then resolves the URL under key u on the background executor. It passes that URL through
 * ClickUrlTransform with the listener and reports via ClickResultCallback.
 */
package unnamed;

import java.util.Map;

public final class ClickGmsgHandler implements GmsgHandler {
    public final AdWebView webView;
    public final ClickUrlListener listener;

    public ClickGmsgHandler(AdWebView webView, ClickUrlListener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    @Override
    public final void handle(Object target, Map map) {
        // The target must be an AdHost, or this cast throws ClassCastException.
        AdHost host = (AdHost) target;
        GmsgUtils.applyClickParams(map, this.webView);
        String str = (String) map.get("u");
        if (str == null) {
            AdLog.warn("URL missing from click GMSG.");
            return;
        }
        FutureUtils.addCallback(FutureUtils.transform(FutureChain.from(GmsgUtils.resolveUrl(host, str)), new ClickUrlTransform(this.listener, str), AdExecutors.BACKGROUND), new ClickResultCallback(host), AdExecutors.BACKGROUND);
    }
}
