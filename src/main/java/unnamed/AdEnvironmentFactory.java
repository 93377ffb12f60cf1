/*
 * Provider that, on every get call, builds a new AdEnvironment from the context and ad info read
 * from its two sources; the first must be a ContextSource and the second an AdInfoSource, or the
 * casts throw.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.internal.ads.zzcei;

public final class AdEnvironmentFactory implements ValueProvider {
    public final InstanceSource arg;
    public final InstanceSource arg2;

    public AdEnvironmentFactory(InstanceSource arg, InstanceSource arg2) {
        this.arg = arg;
        this.arg2 = arg2;
    }

    @Override
    public final Object get() {
        Context context = ((ContextSource) this.arg).getContext();
        zzcei info = ((AdInfoSource) this.arg2).getInfo();
        return new AdEnvironment(context, info);
    }
}
