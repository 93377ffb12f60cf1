/*
 * Holds a volatile global HookSet that starts as a no-op set and can be replaced; clearHooks and
 * setLevel have empty bodies.
 */
package unnamed;

public abstract class GlobalHooks {
	public static volatile HookSet hooks = new NoOpHookSet();

	public static void clearHooks() {}

	public static void setLevel(int level) {}
}
