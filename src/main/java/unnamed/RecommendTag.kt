package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

/** A tag of a recommended group: member count, topic or language, in its color, with an icon. */
data class RecommendTag(
    val text: String,
    val color: Color,
    @DrawableRes val icon: Int? = null,
)
