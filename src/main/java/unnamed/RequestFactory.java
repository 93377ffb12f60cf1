/*
 * Provider that assembles a new request source from its injected sources on every get. The
 * executor is read from the shared primary executor. The lazy source is passed on wrapped rather
 * than called, and the config, context and SDK-info sources are cast to concrete factory classes
 * and called through their own typed methods.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.internal.ads.zzcei;

public final class RequestFactory implements ValueProvider {

  public final InstanceSource executorProvider;
  public final InstanceSource configProvider;
  public final InstanceSource lazyProvider;
  public final InstanceSource collectorProvider;
  public final InstanceSource contextProvider;
  public final InstanceSource sdkInfoProvider;

  public RequestFactory(InstanceSource executorProvider, InstanceSource configProvider, InstanceSource lazyProvider, InstanceSource collectorProvider, InstanceSource contextProvider, InstanceSource sdkInfoProvider) {
    this.executorProvider = executorProvider;
    this.configProvider = configProvider;
    this.lazyProvider = lazyProvider;
    this.collectorProvider = collectorProvider;
    this.contextProvider = contextProvider;
    this.sdkInfoProvider = sdkInfoProvider;
  }

  @Override
  public final RequestSource get() {
      TaskExecutor executor = SharedExecutors.primaryExecutor;
      ProviderChecks.checkNotNull(executor);
      // These casts tie the provider to specific factory classes; an InstanceSource of any other
      // class throws ClassCastException.
      RequestConfig config = ((RequestConfigFactory) this.configProvider).get();
      // Passes the source itself rather than its value, so this get does not call it.
      LazyValue lazyValue = LazyFactory.lazy(ProviderAdapter.wrap(this.lazyProvider));
      // Unlike the config source, the collector source is read through the generic get and its
      // result is cast.
      SignalCollector collector = (SignalCollector) this.collectorProvider.get();
      Context context = ((ContextFactory) this.contextProvider).context();
      zzcei sdkInfo = ((SdkInfoFactory) this.sdkInfoProvider).sdkInfo();
      return new RequestSource(executor, config, lazyValue, collector, context, sdkInfo);
  }
}
