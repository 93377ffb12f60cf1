package unnamed

import androidx.compose.ui.graphics.Color
import pdb.app.repo.user.UserItem

/**
 * The "users online and interested" summary of a profile or subcategory: the first users, a
 * caption, thumbnails of the others, the load state, and the colours the caption and icons take
 * on the page they sit on (null for the defaults).
 */
data class SummaryState(
    val users: List<UserItem> = emptyList(),
    val caption: String? = null,
    val thumbnails: List<String>? = null,
    val loadState: LoadState2 = LoadState2.NONE,
    val captionStyle: Color? = null,
    val captionStartStyle: Color? = null,
    val captionEndStyle: Color? = null,
    val iconStartStyle: Color? = null,
    val iconEndStyle: Color? = null,
)
