package unnamed;

import androidx.preference.PreferenceManager;

public final class BubbleRemainderDayReader extends BaseLambda implements Producer {
   public static final BubbleRemainderDayReader INSTANCE = new BubbleRemainderDayReader();

   public BubbleRemainderDayReader() {
      super(0);
   }

   @Override
   public final Float invoke() {
      // Missing keys and unparseable text both give 7.0. For example, "abc" gives 7.0, "1.5" gives
      // 1.5, and "3" gives 3.0.
      String text = PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getString("bubbleRemainderDay", "7");
      float value;
      if (text != null) {
         AppPreferences preferences = AppPreferences.INSTANCE;
         Object result;
         try {
            Result2.Companion companion = Result2.Companion;
            // Any Throwable from parsing is caught and turned into a failure result, which maps to
            // null below.
            result = Result2.constructor_impl(Float.parseFloat(text));
         } catch (Throwable e) {
            Result2.Companion companion = Result2.Companion;
            result = Result2.constructor_impl(FailureFactory.createFailure(e));
         }

         Float parsed = (Float)(Result2.isFailure_impl(result) ? null : result);
         if (parsed != null) {
            value = parsed;
            return value;
         }
      }

      value = 7.0F;
      return value;
   }
}
