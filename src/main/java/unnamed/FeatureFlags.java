package unnamed;

public final class FeatureFlags implements com.google.common.base.Supplier<Object> {
   public static FeatureFlags INSTANCE = new FeatureFlags();
   public final com.google.common.base.Supplier<FlagValues> supplier = com.google.common.base.Suppliers.memoize(new FlagsLoader());

   /**
    * Reads through INSTANCE, a non-final static, so replacing INSTANCE changes what this returns.
    */
   public static boolean isEnabled() {
      return ((FlagValues) INSTANCE.get()).isEnabled();
   }

   /** Loads the stored flags, once per process. */
   public static void load() {
      INSTANCE.get();
   }

   /** The log level of paging helpers: debug output while the flags are enabled. */
   public static int logLevel() {
      return isEnabled() ? android.util.Log.DEBUG : android.util.Log.INFO;
   }

   public static FlagValues settings() {
      return (FlagValues) INSTANCE.get();
   }

   @Override
   public final Object get() {
      return (FlagValues) this.supplier.get();
   }
}
