package unnamed

import android.content.Context
import kotlin.math.roundToInt

/**
 * This many dp in pixels, by context's density (the screen's when none is given).
 */
fun Int.toPx(context: Context? = null): Int = toPxF(context).roundToInt()

@JvmName("toPxOf")
fun toPx(dp: Int): Int = dp.toPx()
