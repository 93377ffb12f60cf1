package unnamed;

/** The Context part a ManagedService is made of (see ServiceFactory). */
public interface ServiceContext {
}
