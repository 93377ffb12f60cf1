/*
 * Source of a timestamp in milliseconds.
 */
package unnamed;

public interface TimestampProvider {
    long getTimestampMillis();
}
