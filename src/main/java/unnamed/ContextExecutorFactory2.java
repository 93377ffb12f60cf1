/*
 * On each zzb() call, pulls a Context, a qla and an Executor from its three injected providers, in
 * that order, and builds a new xyb from them.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

public final class ContextExecutorFactory2 implements jge {
    public final zge contextProvider;
    public final zge settingsProvider;
    public final zge executorProvider;

    public ContextExecutorFactory2(zge contextProvider, zge settingsProvider, zge executorProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public final Object zzb() {
        Context context = (Context)contextProvider.zzb();
        qla settings = (qla)settingsProvider.zzb();
        Executor executor = (Executor)executorProvider.zzb();
        // A fresh xyb is built on every call, and nothing is cached.
        return new xyb(context, settings, executor);
    }
}
