/*
 * Process-wide static state shared by all callers: a queue of deferred od4 actions, a HashMap,
 * three ArrayLists, an mz3 instance and a handler that starts as RouteInvoker.INSTANCE.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class RouteRegistry {
    public static final LinkedList pendingActions = new LinkedList();
    public static final HashMap routeMap = new HashMap();
    public static final List routeList = new ArrayList();
    public static final List interceptorList = new ArrayList();
    public static final List callbackList = new ArrayList();
    /**
     * Unlike the collections, router and handler are not final and can be reassigned.
     */
    public static mz3 router = new mz3();
    public static Function2 handler = RouteInvoker.INSTANCE;

    public static final mz3 getRouter() {
        return router;
    }

    public static final LinkedList getPendingActions() {
        return pendingActions;
    }

    public static final List getRouteList() {
        return routeList;
    }

    public static final List getInterceptorList() {
        return interceptorList;
    }

    public static final Function2 getHandler() {
        return handler;
    }

    public static final List getCallbackList() {
        return callbackList;
    }

    public static final HashMap getRouteMap() {
        return routeMap;
    }

    /**
     * Runs each queued action's a() in insertion order, then empties the queue. If an action
     * throws, the queue is not cleared. If an action adds to pendingActions during the loop, the
     * fail-fast iterator throws ConcurrentModificationException.
     */
    public static final void runPendingActions() {
        Iterator iterator = pendingActions.iterator();
        while (iterator.hasNext()) {
            ((od4)iterator.next()).a().invoke();
        }
        pendingActions.clear();
    }
}
