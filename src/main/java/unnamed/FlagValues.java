package unnamed;

/** The feature flags of this install; a change is stored at once. */
public final class FlagValues {
   static final String KEY_ENABLED = "feature_flags_enabled";

   private boolean enabled;

   public FlagValues(boolean enabled) {
      this.enabled = enabled;
   }

   public boolean isEnabled() {
      return enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
      AppPreferences.putBoolean(KEY_ENABLED, enabled);
   }
}
