/*
 * Supplies a PackageContext that pairs a context with that context's own package name.
 */
package unnamed;

import android.content.Context;

public final class ContextPackageProvider implements ValueSupplier {

    public final ValueSupplier contextSupplier;

    public ContextPackageProvider(ValueSupplier contextSupplier) {
        this.contextSupplier = contextSupplier;
    }

    @Override
    public final Object get() {
        // The cast requires the wrapped supplier to be a ContextSupplier; any other supplier
        // throws ClassCastException.
        Context context = ((ContextSupplier) this.contextSupplier).getContext();
        return new PackageContext(context, context.getPackageName());
    }
}
