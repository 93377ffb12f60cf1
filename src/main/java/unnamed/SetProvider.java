/*
 * A provider that wraps a freshly provided set in a new set holder on every call.
 */
package unnamed;

import java.util.Set;

public final class SetProvider implements ValueProvider {
    public final ValueSource provider;

    public SetProvider(ValueSource provider) {
        this.provider = provider;
    }

    @Override
    public final Object provide() {
        // The source must be a set source, or this cast throws.
        Set set = ((SetSource) this.provider).provide();
        return new SetHolder(set);
    }
}
