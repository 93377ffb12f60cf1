package unnamed;

/** The Config part a ManagedService is made of (see ServiceFactory). */
public interface ServiceConfig {
}
