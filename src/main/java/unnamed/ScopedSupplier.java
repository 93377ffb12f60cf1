/*
 * Provider whose get builds a new ScopedInstance on every call; create returns whatever instance
 * the holder class supplies.
 */
package unnamed;

public final class ScopedSupplier implements ValueProvider {

  public static ScopedSupplier create() {
    return ScopedSupplierHolder.instance();
  }

  @Override
  public final Object get() {
    return new ScopedInstance();
  }
}
