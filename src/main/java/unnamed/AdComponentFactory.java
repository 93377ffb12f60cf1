/*
 * Builds an AdComponent on each get() call by pulling one value from each injected provider, in
 * the order the AdComponent constructor expects. Most providers are read through get() and cast to
 * the needed type. The request-info and ad-object providers are instead cast to
 * RequestInfoProvider and AdObjectProvider and queried through getRequestInfo() and getAdObject(),
 * so objects of those types must be passed in or get() fails with a ClassCastException. Nothing is
 * cached, so every call constructs a new component.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.internal.ads.zzcei;

import java.util.concurrent.Executor;

/**
 * Factory that resolves the dependencies of an {@link AdComponent} and builds it.
 * The event tracker is always created fresh.
 */
public final class AdComponentFactory implements ValueProvider {
   public final DependencyProvider adViewSourceProvider;
   public final DependencyProvider contextProvider;
   public final DependencyProvider executorProvider;
   public final DependencyProvider rendererFactoryProvider;
   public final DependencyProvider requestInfoProvider;
   public final DependencyProvider adRequestInfoProvider;
   public final DependencyProvider auxProvider;
   public final DependencyProvider overlayHelperProvider;

   /**
    * Only stores the providers; none of them is called until get(), so construction order among
    * providers doesn't matter.
    */
   public AdComponentFactory(
         final DependencyProvider adViewSourceProvider,
         final DependencyProvider contextProvider,
         final DependencyProvider executorProvider,
         final DependencyProvider rendererFactoryProvider,
         final DependencyProvider requestInfoProvider,
         final DependencyProvider adRequestInfoProvider,
         final DependencyProvider auxProvider,
         final DependencyProvider overlayHelperProvider
   ) {
      this.adViewSourceProvider = adViewSourceProvider;
      this.contextProvider = contextProvider;
      this.executorProvider = executorProvider;
      this.rendererFactoryProvider = rendererFactoryProvider;
      this.requestInfoProvider = requestInfoProvider;
      this.adRequestInfoProvider = adRequestInfoProvider;
      this.auxProvider = auxProvider;
      this.overlayHelperProvider = overlayHelperProvider;
   }

   @Override
   public Object get() {
      // Each provider is asked for its value during this call, so whether parts are shared between
      // components depends on what each provider returns.
      return new AdComponent(
            (AdViewSource) adViewSourceProvider.get(),
            (Context) contextProvider.get(),
            (Executor) executorProvider.get(),
            (AdRendererFactory) rendererFactoryProvider.get(),
            ((RequestInfoProvider) this.requestInfoProvider).getRequestInfo(),
            ((AdObjectProvider) this.adRequestInfoProvider).getAdObject(),
            new EventTracker(),
            (OverlayHelper) overlayHelperProvider.get()
      );
   }
}
