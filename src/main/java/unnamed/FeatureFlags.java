package unnamed;

public final class FeatureFlags implements ValueSupplier {
   public static FeatureFlags INSTANCE = new FeatureFlags();
   public final ValueSupplier supplier = SupplierUtils.memoize(new FlagsLoader());

   /**
    * Reads through INSTANCE, a non-final static, so replacing INSTANCE changes what this returns.
    */
   public static boolean isEnabled() {
      return ((FlagValues) INSTANCE.get()).isEnabled();
   }

   @Override
   public final Object get() {
      return (FlagValues) this.supplier.get();
   }
}
