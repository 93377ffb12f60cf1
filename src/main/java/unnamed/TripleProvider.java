/*
 * Builds a new SignalAggregator on each get from a signal source, a set and a clock taken from
 * three providers. The second must be a SetProvider because it is cast to call its typed get.
 */
package unnamed;

public final class TripleProvider implements ValueProvider {
    public final InstanceProvider firstProvider;
    public final InstanceProvider secondProvider;
    public final InstanceProvider thirdProvider;

    public TripleProvider(InstanceProvider firstProvider, InstanceProvider secondProvider, InstanceProvider thirdProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
    }

    @Override
    public final Object get() {
        return new SignalAggregator((SignalSource)this.firstProvider.get(), ((SetProvider)this.secondProvider).get(), (SignalClock)this.thirdProvider.get());
    }
}
