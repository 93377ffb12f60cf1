package unnamed

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

/** The activity this context belongs to, unwrapping context wrappers; null for the app context. */
fun Context.getActivity(): Activity? = findActivity()

fun Context.findHostActivity(): Activity? = findActivity()

/** The view to lay overlays on and whether it is the activity window's own decor view. */
fun Activity.getActivityView(): ValuePair<ViewGroup, Boolean> = findDecorView()

fun Boolean.boolToInt(): Int = if (this) 1 else 0

inline fun String.ifEmptyGet(default: () -> String): String = ifEmpty(default)
