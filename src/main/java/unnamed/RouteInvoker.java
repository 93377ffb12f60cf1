/*
 * Singleton two-argument function that delivers a RouteItem by invoking the given callback on it.
 * RouteRegistry uses it as the default value of its handler.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

import com.therouter.router.RouteItem;

public final class RouteInvoker extends Lambda implements Function2 {
    public static final RouteInvoker INSTANCE;

    public RouteInvoker() {
        super(2);
    }

    public final void invoke(RouteItem route, Function1 callback) {
        Intrinsics.checkNotNullParameter(route, "route");
        Intrinsics.checkNotNullParameter(callback, "callback");
        callback.invoke(route);
    }

    static {
        INSTANCE = new RouteInvoker();
    }

    @Override
    public Object invoke(Object route, Object callback) {
        this.invoke((RouteItem)route, (Function1)callback);
        return Unit.INSTANCE;
    }
}
