/*
 * Narrows getProvider so that it returns a ProvidedValue.
 */
package unnamed;

public interface ExtendedProvider extends BaseProvider {
    @Override
    ProvidedValue getProvider();
}
