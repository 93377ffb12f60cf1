package unnamed

import android.content.Context
import android.util.TypedValue

/** This many dp in pixels on [context]'s screen, unrounded. */
fun Int.dpToPxWith(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics)
