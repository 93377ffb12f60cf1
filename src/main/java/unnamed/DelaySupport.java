/*
 * Chooses the executor used for delays once, at class initialization. The main dispatcher is used
 * only when a system property enables it.
 */
package unnamed;

public abstract class DelaySupport {

    /**
     * Declared before DEFAULT_DELAY so that it is already set when initDefaultDelay runs during
     * static initialization; the default is false.
     */
    public static final boolean MAIN_DELAY_ENABLED = SystemProps.getBoolean("kotlinx.coroutines.main.delay", false);

    public static final ScheduledExecutor DEFAULT_DELAY = initDefaultDelay();

    public static final ScheduledExecutor getDefaultDelay() {
        return DEFAULT_DELAY;
    }

    public static final ScheduledExecutor initDefaultDelay() {
        if (!MAIN_DELAY_ENABLED) {
            return FallbackExecutor.INSTANCE;
        }
        MainDispatcher main = CoroutineDispatchers.main();
        // Falls back when the main dispatcher is missing or cannot schedule.
        return (MainDispatcherChecks.isMissing(main) || !(main instanceof ScheduledExecutor)) ? FallbackExecutor.INSTANCE : (ScheduledExecutor) main;
    }
}
