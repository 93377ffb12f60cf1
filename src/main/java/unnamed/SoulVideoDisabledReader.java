/*
 * Reads the isSoulVideoDisabled flag from the default shared preferences, false when absent;
 * AppPreferences keeps its result in a lazy delegate after the first read.
 */
package unnamed;

import androidx.preference.PreferenceManager;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SoulVideoDisabledReader extends Lambda implements Function0 {
   public static final SoulVideoDisabledReader INSTANCE = new SoulVideoDisabledReader();

   public SoulVideoDisabledReader() {
      super(0);
   }

   @Override
   public final Boolean invoke() {
      return PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getBoolean("isSoulVideoDisabled", false);
   }
}
