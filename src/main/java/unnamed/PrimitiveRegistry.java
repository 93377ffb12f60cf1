/*
 * A process-wide registry that answers primitive lookups from a state snapshot held in an atomic
 * reference. Each registration copies the current state into a builder, adds one manager, and
 * publishes a new state. Lookups take no lock and see either the old state or the new one. Writers
 * are synchronized so that two concurrent registrations cannot overwrite each other.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicReference;

public final class PrimitiveRegistry {
    public static final PrimitiveRegistry INSTANCE = new PrimitiveRegistry();
    public final AtomicReference registry = new AtomicReference(new RegistryState(new RegistryStateBuilder(null), null));

    public PrimitiveRegistry() {
    }

    public static PrimitiveRegistry getInstance() {
        return INSTANCE;
    }

    public final Class getPrimitiveClass(Class primitiveClass) throws GeneralSecurityException {
        // Each lookup reads the reference once, so it works against a single state even if a
        // registration runs at the same time.
        return ((RegistryState) this.registry.get()).getPrimitiveClass(primitiveClass);
    }

    public final Object getPrimitive(BaseEntity keyData, Class primitiveClass) throws GeneralSecurityException {
        return ((RegistryState) this.registry.get()).getPrimitive(keyData, primitiveClass);
    }

    public final Object getPrimitiveFromParams(KeyEntrySet params, Class primitiveClass) throws GeneralSecurityException {
        return ((RegistryState) this.registry.get()).getPrimitiveFromParams(params, primitiveClass);
    }

    public final synchronized void registerKeyManager(PrimitiveFactory keyManager) throws GeneralSecurityException {
        // Read, copy and set all happen under the instance lock. Without it, two registrations
        // could start from the same old state and one of them would be lost.
        RegistryState oldState = (RegistryState) this.registry.get();
        RegistryStateBuilder newBuilder = new RegistryStateBuilder(oldState, null);
        // If the builder rejects the manager, set is never reached and the published state stays
        // as it was.
        newBuilder.registerKeyManager(keyManager);
        RegistryState newState = new RegistryState(newBuilder, null);
        this.registry.set(newState);
    }

    public final synchronized void registerKeyTypeManager(PrimitiveWrapperEntry keyFormatters) throws GeneralSecurityException {
        RegistryState oldState = (RegistryState) this.registry.get();
        RegistryStateBuilder newBuilder = new RegistryStateBuilder(oldState, null);
        newBuilder.registerKeyTypeManager(keyFormatters);
        this.registry.set(new RegistryState(newBuilder, null));
    }
}
