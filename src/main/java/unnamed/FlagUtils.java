/*
 * Reports whether a web view's settings are active.
 */
package unnamed;

public abstract class FlagUtils {
    public static final boolean isEnabled(AdWebView adWebView) {
        return adWebView.getSettings().isActive();
    }
}
