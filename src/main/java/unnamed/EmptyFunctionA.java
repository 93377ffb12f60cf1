/*
 * A single shared no-argument Kotlin function whose invoke does nothing and returns Unit.INSTANCE,
 * passed where a Function0 callback is required.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

public final class EmptyFunctionA extends Lambda implements Function0 {
    public static final EmptyFunctionA INSTANCE = new EmptyFunctionA();

    public EmptyFunctionA() {
        super(0);
    }

    public final void invokeUnit() {
    }

    @Override
    public Object invoke() {
        this.invokeUnit();
        return Unit.INSTANCE;
    }
}
