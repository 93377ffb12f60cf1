package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import pdb.app.repo.user.UserItem

/**
 * The "users online and interested" summary of a profile or subcategory: the first users, a
 * caption, thumbnails of the others, the load state, and the colours the caption and icons take
 * on the page they sit on (null for the defaults); the view's padding, title style and the space it
 * keeps when there is nobody to show.
 */
data class SummaryState(
    val users: List<UserItem> = emptyList(),
    val caption: String? = null,
    val thumbnails: List<String>? = null,
    val loadState: LoadState = LoadState.NONE,
    val captionStyle: Color? = null,
    val captionStartStyle: Color? = null,
    val captionEndStyle: Color? = null,
    val iconStartStyle: Color? = null,
    val iconEndStyle: Color? = null,
    val contentPadding: PaddingValues = PaddingValues(0.dp),
    val titleStyle: TextStyle? = null,
    val spacerSize: Dp = 0.dp,
)
