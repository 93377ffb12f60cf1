/*
 * Converts pixel counts to Compose Dp by dividing by the system display density, read on each
 * call: 63 px at density 2.625 gives 24.dp.
 */
package unnamed

import android.content.res.Resources
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Pixel sizes as Compose Dp, by the screen density.
 */
object DensityHelper {

    private val density: Float
        get() = Resources.getSystem().displayMetrics.density

    fun pxToDp(px: Number): Dp = (px.toFloat() / density).dp

    fun toDp(px: Number): Dp = pxToDp(px)

    fun offsetDp(px: Number): Dp = pxToDp(px)

    fun topInset(px: Number): Dp = pxToDp(px)
}
