/*
 * Provider that, on each get, pulls a frame source from the injected source and wraps it in a new
 * frame provider running on the shared secondary executor.
 */
package unnamed;

public final class FrameProviderFactory implements ValueProvider {

  public final ProviderModule module;
  public final InstanceSource frameSourceProvider;

  public FrameProviderFactory(ProviderModule module, InstanceSource frameSourceProvider) {
    this.module = module;
    this.frameSourceProvider = frameSourceProvider;
  }

  @Override
  public final Object get() {
      FrameSource frameSource = (FrameSource) this.frameSourceProvider.get();
      return new FrameProvider(frameSource, SharedExecutors.secondaryExecutor);
  }
}
