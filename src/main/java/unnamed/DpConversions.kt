package unnamed

import android.content.res.Resources

// dp to px for chat views, from the system display density.

private val density: Float get() = Resources.getSystem().displayMetrics.density

/** This many dp as whole pixels, for paddings. */
fun Int.dpToPxPadding(): Int = (this * density + 0.5f).toInt()

val Int.dpAsPx: Int get() = (this * density + 0.5f).toInt()

val Int.dpAsPxFloat: Float get() = this * density

fun dp2pxF(dp: Int): Float = dp * density

fun numberDpToPx(dp: Int): Float = dp * density
