/*
 * A provider that builds a component bundle from two sources, asking the first source and then the
 * second on every call.
 */
package unnamed;

public final class PairProvider implements ValueProvider {
    public final ValueSource firstProvider;
    public final ValueSource secondProvider;

    public PairProvider(ValueSource firstSource, ValueSource secondSource) {
        this.firstProvider = firstSource;
        this.secondProvider = secondSource;
    }

    @Override
    public final ComponentBundle provide() {
        // Each source is cast to a narrower type, so a source of any other type fails here with a
        // ClassCastException.
        return new ComponentBundle(((ComponentSource) this.firstProvider).provide(), (TaskExecutor) this.secondProvider.provide());
    }
}
