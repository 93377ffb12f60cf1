package unnamed

import android.content.Context

/**
 * This many sp in pixels.
 */
fun Int.sp(context: Context): Int = spToPx(this, context)
