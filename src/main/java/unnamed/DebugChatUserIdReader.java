/*
 * Reads debugInstantChatUserId from the default shared preferences for AppPreferences's lazy
 * delegate.
 */
package unnamed;

import androidx.preference.PreferenceManager;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DebugChatUserIdReader extends Lambda implements Function0 {
   public static final DebugChatUserIdReader INSTANCE = new DebugChatUserIdReader();

   public DebugChatUserIdReader() {
      super(0);
   }

   @Override
   public final String invoke() {
      String text = PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getString("debugInstantChatUserId", (String)null);
      String result;
      // A missing key, or text equal to NULL after StringHelpers.trim, gives null; any other text
      // is returned untrimmed.
      if (text != null && !NullSafety.isEqual(StringHelpers.trim(text).toString(), "NULL")) {
         result = text;
      } else {
         result = null;
      }

      return result;
   }
}
