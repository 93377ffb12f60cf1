/*
 * Dagger factory that builds a new managed service from context, config and scheduler sources on
 * each get. It also exposes the single ApiProvider and its Retrofit, OkHttp client and domain set
 * through several static aliases, all of which delegate to ApiProvider.INSTANCE.
 */
package unnamed;

public final class ServiceFactory implements dagger.internal.Factory<Object> {

  /** The app's shared Retrofit and OkHttp client also stand under this name: see ApiProvider. */
  public static final ApiProvider instance = ApiProvider.INSTANCE;
  /**
   * Further aliases of the same singleton; any of them can be used interchangeably.
   */
  public static final ApiProvider apiProvider = ApiProvider.INSTANCE;
  public static final ApiProvider api = ApiProvider.INSTANCE;
  public static final ApiProvider deezer = ApiProvider.INSTANCE;

  /**
   * Each of these accessors calls retrofit() on the same instance, so choosing one over another
   * changes nothing about the result.
   */
  public static retrofit2.Retrofit retrofit() { return ApiProvider.INSTANCE.retrofit(); }
  public static retrofit2.Retrofit getRetrofit() { return ApiProvider.INSTANCE.retrofit(); }
  public static retrofit2.Retrofit provider() { return ApiProvider.INSTANCE.retrofit(); }
  public static retrofit2.Retrofit apiProvider() { return ApiProvider.INSTANCE.retrofit(); }
  public static retrofit2.Retrofit getApiProvider() { return ApiProvider.INSTANCE.retrofit(); }
  public static retrofit2.Retrofit getClient() { return ApiProvider.INSTANCE.retrofit(); }
  /**
   * Same delegation pattern for the HTTP client and for the domain set returned by hosts.
   */
  public static okhttp3.OkHttpClient okHttpClient() { return ApiProvider.INSTANCE.okHttpClient(); }
  public static java.util.Set<String> hosts() { return ApiProvider.INSTANCE.getDomains(); }

  public final javax.inject.Provider<?> contextProvider;
  public final javax.inject.Provider<?> configProvider;
  public final javax.inject.Provider<?> schedulerProvider;

  public ServiceFactory(javax.inject.Provider<?> contextProvider, javax.inject.Provider<?> configProvider, javax.inject.Provider<?> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public final Object get() {
    ServiceContext context = (ServiceContext) this.contextProvider.get();
    // Cast so that get returns the typed config directly; a Provider of any other class throws
    // ClassCastException.
    ServiceConfig config = ((ServiceConfigFactory) this.configProvider).get();
    ServiceScheduler scheduler = (ServiceScheduler) this.schedulerProvider.get();
    // Every call creates a new service; nothing is cached in this factory.
    return new ManagedService(context, config, scheduler);
  }
}
