package unnamed

import android.content.Context
import kotlin.math.roundToInt

/**
 * This many dp as whole pixels, by context's density.
 */
fun Int.toDp(context: Context): Int = (this * context.resources.displayMetrics.density).roundToInt()
