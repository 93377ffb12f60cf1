package unnamed

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Everything one profile card row draws (ProfileCard), in the order ProfileCPViewHolder fills it.
 * coverModel is a URL string or a drawable resource id. mbti and xwx are null when voting is not
 * allowed for the profile, which hides the type column. showWaterMark is set on every sixth row.
 * rate says whether the vote count shows (voting allowed and at least one vote).
 */
@Immutable
data class ProfileCardState(
    val coverModel: Any,
    val title: String,
    val description: String?,
    val mbti: String?,
    val vote: Int,
    val analysis: String?,
    val isNeedReveal: Boolean,
    val showWaterMark: Boolean,
    val color: Color = Color.Unspecified,
    val needItemBg: Boolean = true,
    val rate: Boolean = vote > 0,
    val horizontalPadding: Dp = 24.dp,
    val xwx: String? = null,
)
