package unnamed;

public final class ServiceFactory implements InstanceFactory {

  public final InstanceProvider contextProvider;
  public final InstanceProvider configProvider;
  public final InstanceProvider schedulerProvider;

  public ServiceFactory(InstanceProvider contextProvider, InstanceProvider configProvider, InstanceProvider schedulerProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public final Object get() {
    // Every call resolves all three dependencies again and returns a new ManagedService.
    // configProvider must be a ServiceConfigFactory.
    ServiceContext context = (ServiceContext) this.contextProvider.get();
    ServiceConfig config = ((ServiceConfigFactory) this.configProvider).get();
    ServiceScheduler scheduler = (ServiceScheduler) this.schedulerProvider.get();
    return new ManagedService(context, config, scheduler);
  }
}
