/*
 * Builds a new ServiceComponent on each get from injected lazy providers, taking the handler and
 * executor from the ThreadDefaults statics.
 */
package unnamed;

import android.app.Application;
import android.os.Handler;

import java.util.concurrent.Executor;

public final class ServiceFactory2 implements DependencyFactory {
    public final LazyProvider applicationProvider;
    public final LazyProvider configProvider;
    public final LazyProvider handlerProvider;
    public final LazyProvider executorProvider;
    public final LazyProvider clientProvider;
    public final LazyProvider networkProvider;
    public final LazyProvider storageProvider;
    public final LazyProvider loggerProvider;
    public final LazyProvider cacheProvider;

    /**
     * Arguments are stored by position, not by name: storage goes to cacheProvider, network to
     * storageProvider, client to networkProvider, logger to clientProvider and cache to
     * loggerProvider. Because get reads a CacheComponent from cacheProvider, the fifth argument
     * must supply a CacheComponent, and the same holds for the others.
     */
    public ServiceFactory2(LazyProvider application, LazyProvider config, LazyProvider handler, LazyProvider executor, LazyProvider storage, LazyProvider network, LazyProvider client, LazyProvider logger, LazyProvider cache) {
        this.applicationProvider = application;
        this.configProvider = config;
        this.handlerProvider = handler;
        this.executorProvider = executor;
        this.cacheProvider = storage;
        this.storageProvider = network;
        this.networkProvider = client;
        this.clientProvider = logger;
        this.loggerProvider = cache;
    }

    @Override
    public final ServiceComponent get() {
        Application application = (Application)this.applicationProvider.get();
        ConfigComponent config = (ConfigComponent)this.configProvider.get();
        Handler handler = ThreadDefaults.HANDLER;
        Checks.checkNotNull(handler);
        Executor executor = ThreadDefaults.EXECUTOR;
        Checks.checkNotNull(executor);
        // networkProvider and clientProvider are cast to their concrete provider types to call a
        // typed get, so the seventh and eighth arguments must be NetworkComponentProvider and
        // ClientComponentProvider or a ClassCastException occurs.
        return new ServiceComponent(application, config, handler, executor, 
            (CacheComponent)this.cacheProvider.get(), 
            (StorageComponent)this.storageProvider.get(), 
            ((NetworkComponentProvider)this.networkProvider).get(), 
            ((ClientComponentProvider)this.clientProvider).get(), 
            (LoggerComponent)this.loggerProvider.get());
    }
}
