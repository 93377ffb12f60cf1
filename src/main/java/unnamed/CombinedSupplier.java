/*
 * Supplies a new CombinedResult on each get() by pulling one value from each of two providers and
 * casting them to PrimaryInput and SecondaryInput. A value of another type makes the cast throw
 * ClassCastException.
 */
package unnamed;

public final class CombinedSupplier implements ValueProvider {
    public final InstanceProvider firstProvider;
    public final InstanceProvider secondProvider;

    public CombinedSupplier(InstanceProvider firstProvider, InstanceProvider secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    @Override
    public final Object get() {
        PrimaryInput primaryInput = (PrimaryInput) this.firstProvider.get();
        SecondaryInput secondaryInput = (SecondaryInput) this.secondProvider.get();
        return new CombinedResult(primaryInput, secondaryInput);
    }
}
