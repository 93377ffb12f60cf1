/*
 * Holds the view, web view, visibility tracker and scroll listener for one tracked ad view. Static
 * helpers wrap listeners in ListenerRegistration objects paired with an executor from AdExecutors.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.google.android.gms.internal.ads.zzcei;

import java.util.Collections;
import java.util.Set;

public class ViewTrackingHelper {

   public final View view;
   public final AdWebView webView;
   public final VisibilityTracker visibilityTracker;
   public final ScrollListener scrollListener;

   public ViewTrackingHelper(View view, AdWebView webView, VisibilityTracker visibilityTracker, ScrollListener scrollListener) {
      this.view = view;
      this.webView = webView;
      this.visibilityTracker = visibilityTracker;
      this.scrollListener = scrollListener;
   }

   public final View getView() {
      return view;
   }

   public final AdWebView getWebView() {
      return webView;
   }

   public final VisibilityTracker getVisibilityTracker() {
      return visibilityTracker;
   }

   /**
    * Builds a new adapter on each call without storing it.
    */
   public ListenerAdapter createAdapter(Set trackers) {

      return new ListenerAdapter(trackers);
   }

   public final ScrollListener getScrollListener() {
      return scrollListener;
   }

   public static final ListenerRegistration createTracker(Context context, zzcei adView, AdViewState viewState, TrackerConfig config) {
      // Builds an AdViewTracker from the arguments and pairs it with the default executor.
      return new ListenerRegistration(new AdViewTracker(context, adView, viewState, config), AdExecutors.DEFAULT_EXECUTOR);
   }

   public static final ListenerRegistration wrapTracker(ViewListener tracker) {
      // Unlike the other helpers, this one pairs the listener with the callback executor.
      return new ListenerRegistration(tracker, AdExecutors.CALLBACK_EXECUTOR);
   }

   public static final Set singletonTracker(TrackerListener tracker) {
      // Collections.singleton is immutable, so adding to the returned set throws
      // UnsupportedOperationException.
      return Collections.singleton(new ListenerRegistration(tracker, AdExecutors.DEFAULT_EXECUTOR));
   }
}
