package unnamed

import androidx.compose.ui.unit.Dp

/**
 * Pixels as Compose Dp, by the screen density.
 */
fun Number.pxToDp(): Dp = DensityHelper.pxToDp(this)

@JvmName("pxToDpOf")
fun pxToDp(px: Number): Dp = px.pxToDp()
