package unnamed;

/** The Scheduler part a ManagedService is made of (see ServiceFactory). */
public interface ServiceScheduler {
}
