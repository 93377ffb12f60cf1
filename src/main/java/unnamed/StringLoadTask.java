/*
 * A reflective task that fetches one string through the target method once per process and copies
 * the cached value into the shared signals.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

public final class StringLoadTask extends ReflectiveTask {
    public static volatile String cachedValue;
    public static final Object lock = new Object();

    public StringLoadTask(TaskEnvironment adapter, String className, String methodName, SignalRequest ordered, int initialIndex, int secondaryIndex) {
        super(adapter, "", "", ordered, initialIndex, 1);
    }

    @Override
    public final void execute() throws IllegalAccessException, InvocationTargetException {
        // Sets an empty string first, so the signals hold an empty value if the invocation throws.
        signals.setStringValue("");
        // Double-checked locking: the volatile field lets later calls skip the lock, and the
        // second check stops two threads from both invoking the method.
        if (cachedValue == null) {
            synchronized (lock) {
                if (cachedValue == null) {
                    // A null result leaves the cache unset, so the method is invoked again on the
                    // next execute.
                    cachedValue = (String) this.targetMethod.invoke(null);
                }
            }
        }
        synchronized (signals) {
            signals.setStringValue(cachedValue);
        }
    }
}
