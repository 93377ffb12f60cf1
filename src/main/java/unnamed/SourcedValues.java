/*
 * Pairs a ValueSource with a map of values, keeping the given map reference rather than a copy.
 */
package unnamed;

import java.util.Map;

public final class SourcedValues {
    public final ValueSource source;
    public final Map values;

    public SourcedValues(ValueSource source, Map values) {
        this.source = source;
        this.values = values;
    }
}
