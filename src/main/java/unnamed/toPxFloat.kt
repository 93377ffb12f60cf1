package unnamed

import android.content.res.Resources

/**
 * This many dp in pixels, by the screen density.
 */
fun Int.toPxFloat(): Float = this * Resources.getSystem().displayMetrics.density

@JvmName("toPxFloatOf")
fun toPxFloat(dp: Int): Float = dp.toPxFloat()
