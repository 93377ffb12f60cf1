/*
 * The constructor stores neither argument; getDefault returns the shared DEFAULT instance.
 */
package unnamed;

public final class TimeValue {
    public static final TimeValue DEFAULT = new TimeValue(-9223372036854775807L, false);

    public TimeValue(long time, boolean valid) {
    }

    public static TimeValue getDefault() {
        return DEFAULT;
    }
}
