package unnamed;

import androidx.preference.PreferenceManager;

public final class SoulVideoDisabledReader extends BaseLambda implements Producer {
   public static final SoulVideoDisabledReader INSTANCE = new SoulVideoDisabledReader();

   public SoulVideoDisabledReader() {
      super(0);
   }

   @Override
   public final Boolean invoke() {
      // Reads key "isSoulVideoDisabled", giving false when absent.
      return PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getBoolean("isSoulVideoDisabled", false);
   }
}
