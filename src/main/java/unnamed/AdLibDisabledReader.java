/*
 * Reads the isADLibDisabled flag from the default shared preferences, false when the key is
 * absent; AppPreferences caches its result behind a lazy delegate.
 */
package unnamed;

import androidx.preference.PreferenceManager;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AdLibDisabledReader extends Lambda implements Function0 {
   public static final AdLibDisabledReader INSTANCE = new AdLibDisabledReader();

   public AdLibDisabledReader() {
      super(0);
   }

   @Override
   public final Boolean invoke() {
      return PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getBoolean("isADLibDisabled", false);
   }
}
