/*
 * Finds the Activity behind a context by walking its chain of wrapped base contexts.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public abstract class ContextUtils {
    public static final Activity getActivity(Context context) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        // Unwraps ContextWrapper layers until an Activity appears. It returns null for a context
        // that is not a wrapper, and for a wrapper whose base is itself, which would otherwise
        // loop forever.
        while (!(context instanceof Activity)) {
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext == context) {
                return null;
            }
            context = baseContext;
            Intrinsics.checkNotNull(context);
        }
        return (Activity) context;
    }
}
