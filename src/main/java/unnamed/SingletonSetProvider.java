/*
 * On each get(), pairs the listener from listenerProvider with ExecutorHolder.backgroundExecutor
 * and returns a new immutable one-element set holding that pair.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class SingletonSetProvider implements ValueProvider {
    public final ProviderModule module;
    public final InstanceProvider listenerProvider;

    public SingletonSetProvider(ProviderModule module, InstanceProvider listenerProvider) {
        this.module = module;
        this.listenerProvider = listenerProvider;
    }

    @Override
    public final Object get() {
        Set set = Collections.singleton(new ListenerPair((SignalListener) this.listenerProvider.get(), ExecutorHolder.backgroundExecutor));
        ProvidesChecks.checkNotNull(set);
        return set;
    }
}
