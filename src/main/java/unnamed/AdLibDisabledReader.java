package unnamed;

import androidx.preference.PreferenceManager;

public final class AdLibDisabledReader extends BaseLambda implements Producer {
   public static final AdLibDisabledReader INSTANCE = new AdLibDisabledReader();

   public AdLibDisabledReader() {
      super(0);
   }

   @Override
   public final Boolean invoke() {
      // Reads key "isADLibDisabled", giving false when absent.
      return PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getBoolean("isADLibDisabled", false);
   }
}
