/*
 * Combines the data sink and loggable contracts into a single type.
 */
package unnamed;

public interface LoggableSink extends DataSink, Loggable {}
