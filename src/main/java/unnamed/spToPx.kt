package unnamed

import android.content.Context
import android.util.TypedValue
import kotlin.math.roundToInt

/**
 * sp text size in pixels, by context's font scale and density.
 */
fun spToPx(sp: Number, context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics).roundToInt()
