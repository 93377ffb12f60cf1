/*
 * Declares an ad-showing web view that is also a WebViewHost, AdViewHost and AdEventHandler. It
 * also exposes the ad's unit id, size, version, state, overlay, loader, activity and context. It
 * registers and looks up JavaScript components by name, and sets colours, scroll position,
 * orientation, visibility state, enabled state and a fade animation.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.internal.ads.zzcei;

public interface AdWebView extends WebViewHost, AdViewHost, AdEventHandler {
    void addJavascriptInterface(String name, JavascriptComponent component);

    void animateFade(boolean visible, long duration);

    void dispose();

    String getAdUnitId();

    com.google.android.gms.ads.internal.zza getAdsContext();

    zzcei getAdVersion();

    Activity getActivity();

    int getAdHeight();

    int getAdWidth();

    AdWebViewClient getAdWebViewClient();

    Context getContext();

    JavascriptComponent getJavascriptInterface(String name);

    ContentLoader getLoader();

    String getMessage();

    AdOverlay getOverlay();

    int getRequestedOrientation();

    AdState getState();

    void notifyAdEvent();

    void setAdEnabled(boolean enabled);

    void setAdWebViewClient(AdWebViewClient client);

    void setBackgroundColor(int color);

    void setOrientationState(int state);

    void setScrollPosition(int position);

    void setTextColor(int color);

    void setVisibilityState(int state);
}
