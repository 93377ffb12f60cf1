/*
 * Adapts a ValueSource to ValueProvider: each getValue call asks the source anew and caches
 * nothing.
 */
package unnamed;

public final class SourceValueProvider implements ValueProvider {
    public final ValueSource source;

    public SourceValueProvider(ValueSource source) {
        this.source = source;
    }

    @Override
    public final Object getValue() {
        return this.source.get();
    }
}
