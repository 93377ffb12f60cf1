/*
 * Only member is INSTANCE, which all callers share; the class contributes just the InstanceMarker
 * type.
 */
package unnamed;

/**
 * Shared single instance.
 */
public final class SingletonProvider implements InstanceMarker {
   public static final SingletonProvider INSTANCE = new SingletonProvider();
}
