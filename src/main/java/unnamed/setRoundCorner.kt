package unnamed

import android.view.View

/** Clips the view to a rounded rectangle with corners of [radiusDp] dp. */
fun View.setRoundCorner(radiusDp: Int) = clipToRoundedOutlineDp(radiusDp)
