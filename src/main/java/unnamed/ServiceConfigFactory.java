package unnamed;

/** Provides the ServiceConfig that ServiceFactory builds a ManagedService with. */
public interface ServiceConfigFactory extends javax.inject.Provider<ServiceConfig> {
}
