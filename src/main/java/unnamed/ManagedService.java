package unnamed;

/** A service built by ServiceFactory from its context, config and scheduler. */
public final class ManagedService {
   public final ServiceContext context;
   public final ServiceConfig config;
   public final ServiceScheduler scheduler;

   public ManagedService(ServiceContext context, ServiceConfig config, ServiceScheduler scheduler) {
      this.context = context;
      this.config = config;
      this.scheduler = scheduler;
   }
}
