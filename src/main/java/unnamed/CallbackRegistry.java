/*
 * Keeps two ordered tables of script functions, edit callbacks and create callbacks, keyed by an
 * integer order. Calling dispatch runs every edit callback in ascending order first, then every
 * create callback. Each edit callback runs against a snapshot of the scope's variables, and that
 * snapshot is restored when the callback returns 2 or a non-number.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;
import java.util.TreeMap;

public final class CallbackRegistry {
    /**
     * TreeMap keeps its keys sorted, so dispatch walks each table in ascending order number.
     */
    public final TreeMap editCallbacks = new TreeMap();
    public final TreeMap createCallbacks = new TreeMap();

    /**
     * Calls the function with the single argument and converts a numeric result to int. Any other
     * result type yields -1, which dispatch treats the same as 2.
     */
    public static int invokeIntCallback(ScriptEnvironment event, ScriptFunction callback, ScriptValue argument) {
        ScriptValue result = callback.call(event, Collections.singletonList(argument));
        if (result instanceof ScriptNumber) {
            return ValueConversions.toInt(result.zze());
        }
        return -1;
    }

    public final void addCallback(String eventType, int order, ScriptFunction function, String callbackType) {
        TreeMap map;
        if ("create".equals(callbackType)) {
            map = this.createCallbacks;
        } else {
            // Only "create" and "edit" are accepted; any other value, including null, throws.
            if (!"edit".equals(callbackType)) {
                throw new IllegalStateException("Unknown callback type: " + callbackType);
            }
            map = this.editCallbacks;
        }
        // An already used order is moved behind the last registered one.
        if (map.containsKey(Integer.valueOf(order))) {
            // Example: with orders 1 and 5 registered, adding another 1 stores it under 6.
            order = ((Integer) map.lastKey()).intValue() + 1;
        }
        map.put(Integer.valueOf(order), function);
    }

    public final void dispatch(ScriptEnvironment event, ScriptScope currentScope) {
        // One ScopeValue wraps the scope and is passed to every callback, edit and create alike.
        ScopeValue iteratorWrapper = new ScopeValue(currentScope);
        for (Integer num : (Set<Integer>) this.editCallbacks.keySet()) {
            // The clone is taken before each edit callback, so a rejected callback's variable
            // changes can be rolled back.
            VariableTable backup = (VariableTable) currentScope.getVariables().clone();
            int result = invokeIntCallback(
                event, 
                (ScriptFunction) this.editCallbacks.get(num), 
                iteratorWrapper
            );
            if (result == 2 || result == -1) {
                currentScope.setVariables(backup);
            }
        }
        // Results of create callbacks are ignored, and their variable changes are kept.
        for (Integer num : (Set<Integer>) this.createCallbacks.keySet()) {
            invokeIntCallback(
                event, 
                (ScriptFunction) this.createCallbacks.get(num), 
                iteratorWrapper
            );
        }
    }
}
