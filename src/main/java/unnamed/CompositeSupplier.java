/*
 * Builds a new CompositeResult on each get call by pairing the component from the first supplier
 * with the shared default resource.
 */
package unnamed;

public final class CompositeSupplier implements ValueFactory {
   public final ValueSource firstSupplier;
   public final ValueSource secondSupplier;

   public CompositeSupplier(ValueSource firstSupplier, ValueSource secondSupplier) {
      this.firstSupplier = firstSupplier;
      this.secondSupplier = secondSupplier;
   }

   @Override
   public final Object get() {
      // The cast throws ClassCastException if the first supplier yields anything but a
      // PrimaryComponent.
      PrimaryComponent primary = (PrimaryComponent) this.firstSupplier.get();
      SharedResource shared = SharedResources.DEFAULT;
      ProvisionChecks.checkProvided(shared);
      return new CompositeResult(primary, shared);
   }
}
