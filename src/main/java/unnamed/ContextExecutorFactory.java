/*
 * Provider that builds a ContextExecutorComponent from a Context, a ConfigSource and an Executor,
 * each taken from its own injected source.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

public final class ContextExecutorFactory implements ValueProvider {
    public final InstanceSource contextProvider;
    public final InstanceSource configProvider;
    public final InstanceSource executorProvider;

    public ContextExecutorFactory(InstanceSource contextProvider, InstanceSource configProvider, InstanceSource executorProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public final Object get() {
        // All three sources are read on every call and nothing is cached, so each get returns a
        // new component.
        return new ContextExecutorComponent((Context) this.contextProvider.get(), (ConfigSource) this.configProvider.get(), (Executor) this.executorProvider.get());
    }
}
