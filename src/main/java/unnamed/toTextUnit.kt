package unnamed

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** A text size in sp, as TextView.textSize takes it, for Compose text. */
fun Float.toTextUnit(): TextUnit = this.sp
