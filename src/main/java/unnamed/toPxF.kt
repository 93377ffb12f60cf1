package unnamed

import android.content.Context
import android.content.res.Resources

/**
 * This many dp in pixels, by context's density (the screen's when none is given).
 */
fun Int.toPxF(context: Context? = null): Float =
    this * (context?.resources ?: Resources.getSystem()).displayMetrics.density
