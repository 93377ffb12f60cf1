/*
 * Holds the main and background coroutine dispatchers in static fields that are filled once when
 * the class loads, and reads them through instance getters on INSTANCE.
 */
package unnamed;

public final class DispatcherHolder {

    public static final DispatcherHolder INSTANCE = new DispatcherHolder();

    public static CoroutineContext2 mainDispatcher = CoroutineDispatchers.main();

    public static CoroutineContext2 backgroundDispatcher = CoroutineDispatchers.background();

    public final CoroutineContext2 getBackgroundDispatcher() {
        return backgroundDispatcher;
    }

    public final CoroutineContext2 getMainDispatcher() {
        return mainDispatcher;
    }
}
