package unnamed

import android.content.Context

/**
 * This many sp in whole pixels.
 */
fun Int.spToPxInt(context: Context): Int = spToPx(this, context)
