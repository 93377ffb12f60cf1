package unnamed

import androidx.annotation.DrawableRes

/**
 * The "reveal this request" sheet: its icon and texts, whether watching an ad may unlock the
 * request, whether an ad can be shown at all, and where the unlock stands.
 */
data class AdActionState(
    @DrawableRes val iconRes: Int,
    val title: String,
    val description: String,
    val enableAdAction: Boolean,
    val adAvailable: Boolean,
    val adActionLoadState: LoadState = LoadState.NONE,
)
