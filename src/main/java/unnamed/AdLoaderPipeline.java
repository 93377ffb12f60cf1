/*
 * Loads an ad into a freshly created render view. load() starts from an already completed future
 * and, on the executor, creates the view, attaches it to the context through a ViewAttacher, and
 * wires a controller, bridges and signal collection. It then waits for the view under a timeout
 * and hands the result to PostLoadFunction. The attacher is detached once the load future
 * completes. canLoad() accepts only configs whose timing and timing unit are set, which load()
 * relies on when it reads timing.timeout and timing.unit.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.internal.ads.zzcei;

import java.util.concurrent.Executor;

public final class AdLoaderPipeline implements AdRequestLoader {
   public final Context context;
   public final RequestInfo requestInfo;
   public final BridgeFactory bridgeFactory;
   public final Executor executor;
   public final zzcei adObject;
   public final AdRendererFactory adRendererFactory;
   public final EventTracker eventTracker;
   public final boolean sendOnBackground;
   public final OverlayHelper overlayHelper;

   public AdLoaderPipeline(
      Context context,
      zzcei adObject,
      RequestInfo requestInfo,
      Executor executor,
      BridgeFactory bridgeFactory,
      AdRendererFactory adRendererFactory,
      EventTracker eventTracker,
      OverlayHelper overlayHelper
   ) {
      this.context = context;
      this.requestInfo = requestInfo;
      this.bridgeFactory = bridgeFactory;
      this.executor = executor;
      this.adObject = adObject;
      this.adRendererFactory = adRendererFactory;
      this.eventTracker = eventTracker;
      // Read once per pipeline from a flag, so changing the flag later doesn't affect an existing
      // pipeline; it decides whether signal collection gets the event tracker and is passed on to
      // every controller.
      this.sendOnBackground = (Boolean) zzba.zzc().a(AdFlags.SEND_ON_BACKGROUND);
      this.overlayHelper = overlayHelper;
   }

   @Override
   public PendingResult load(AdRequestInput request, AdConfig config) {
      // Created outside the async body so the completion listener below can reach the same
      // attacher and detach it.
      ViewAttacher attacher = new ViewAttacher();
      // An already finished future used only as a starting point, so the whole body runs through
      // callAsync on the executor instead of on the caller's thread.
      PendingResult chain = FuturesHelper.immediateFuture(null);
      PendingResult loadFuture = FuturesHelper.callAsync(chain, input -> {
         AdPayload payload = request.slot.payload;
         AdRenderView view = adRendererFactory.createView(requestInfo.requestConfig, config, payload);
         view.setAdConfig(config.adSizes);
         attacher.attach(context, (View) view);
         SessionGateway gateway = new SessionGateway();
         AdRequestWrapper wrapper = new AdRequestWrapper(request, config, null);
         AdViewController controller = new AdViewController(
               context, adObject, gateway, config, view, requestInfo, sendOnBackground, eventTracker, overlayHelper
         );
         AdLoaderBridge bridge = new AdLoaderBridge(controller, view);
         AdBridge adBridge = bridgeFactory.create(wrapper, bridge);
         // The controller needs the gateway before the bridge exists, because the bridge is built
         // from the controller; setting the bridge afterwards closes that loop.
         gateway.setBridge(adBridge);
         adBridge.getLoader().addListener(new ViewUpdater(view), CallbackExecutors.DEFAULT);
         SignalCollector signal = adBridge.getSignals();
         // With the flag off, signal collection starts without a tracker (null).
         EventTracker trackerArg = sendOnBackground ? eventTracker : null;
         signal.start(view, true, trackerArg);
         SignalCollector signal2 = adBridge.getSignals();
         TimingConfig timing = config.timing;
         // Times out after timing.timeout in timing.unit; a null unit is excluded by canLoad.
         PendingResult timedFuture = Timeouts.withTimeout(view, timing.timeout, timing.unit);
         PostLoadFunction postLoad = new PostLoadFunction(this, view, config, adBridge);
         return FuturesHelper.transformAsync(timedFuture, postLoad, executor);
      }, executor);
      loadFuture.addListener(attacher::detach, executor);
      return loadFuture;
   }

   @Override
   public boolean canLoad(AdRequestInput request, AdConfig config) {
      TimingConfig timing = config.timing;
      // False when either timing or its unit is missing, so load() is never expected to see them
      // null.
      return timing != null && timing.unit != null;
   }
}
