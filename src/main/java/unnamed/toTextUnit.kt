package unnamed

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** A text size in sp (as set on a TextView) as a Compose text unit. */
fun Float.toTextUnit(): TextUnit = this.sp
