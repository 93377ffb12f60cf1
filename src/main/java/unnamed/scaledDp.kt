package unnamed

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * This many dp in pixels, at the screen's density.
 */
val Int.scaledDp: Int
    get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()
