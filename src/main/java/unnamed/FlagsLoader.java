package unnamed;

/** Reads the stored feature flags (FeatureFlags memoizes the result). */
public final class FlagsLoader implements com.google.common.base.Supplier<FlagValues> {
   @Override
   public FlagValues get() {
      return new FlagValues(AppPreferences.getBoolean(FlagValues.KEY_ENABLED, false));
   }
}
