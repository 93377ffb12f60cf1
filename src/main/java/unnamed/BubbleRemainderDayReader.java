/*
 * Reads bubbleRemainderDay from the default shared preferences as a float, as the reader behind
 * AppPreferences's bubbleRemainderDay lazy delegate.
 */
package unnamed;

import androidx.preference.PreferenceManager;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class BubbleRemainderDayReader extends Lambda implements Function0 {
   public static final BubbleRemainderDayReader INSTANCE = new BubbleRemainderDayReader();

   public BubbleRemainderDayReader() {
      super(0);
   }

   @Override
   public final Float invoke() {
      // An absent key yields the text "7"; stored text such as "3.5" gives 3.5f.
      String text = PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getString("bubbleRemainderDay", "7");
      float value;
      if (text != null) {
         AppPreferences preferences = AppPreferences.INSTANCE;
         Object result;
         try {
            result = Float.parseFloat(text);
         } catch (Throwable e) {
            // Catching Throwable turns any parse failure into null, so bad text like "abc" falls
            // through to the 7.0f default.
            result = null;
         }

         Float parsed = (Float)result;
         if (parsed != null) {
            value = parsed;
            return value;
         }
      }

      value = 7.0F;
      return value;
   }
}
