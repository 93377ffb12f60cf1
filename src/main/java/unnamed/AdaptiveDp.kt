package unnamed

import android.content.res.Resources
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * [value] dp of a 375dp wide design, scaled to this screen's width.
 */
fun adaptiveDp(value: Int): Dp {
    val metrics = Resources.getSystem().displayMetrics
    val widthDp = metrics.widthPixels / metrics.density
    return (value * widthDp / 375f).dp
}
