/*
 * Holds the display values for one post item as an immutable data class, so changed variants come
 * from copy and equality compares every field.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import pdb.app.base.R
import pdb.app.repo.audios.Audio

/**
 * Counts are passed in as ready-to-show strings, while image fields are typed Any and hold
 * whatever model the rendering code accepts, such as the drawable resource id that proImgModel
 * uses by default.
 */
data class PostItemState(
    val id: String,

    val title: String?,
    val content: CharSequence,
    val coverImageModel: Any,

    val username: String?,
    val isPro: Boolean = false,

    val isCaption: Boolean = false,
    val showMore: Boolean = false,
    val desc: String? = null,
    val isMostAward: Boolean = false,

    val images: List<Any>? = null,
    val audio: Audio? = null,
    val awards: List<Any>? = null,

    val referCoverModel: String? = null,
    val referName: String? = null,

    val hotCoverImageModel: Any? = null,
    val hotContent: String?,
    val hotLabel: String?,
    val hotPostImageModel: Any? = null,

    val voteCount: String,
    val isVoted: Boolean,
    val commentCount: String,
    val isCommented: Boolean,

    val awardCount: String?,
    val proImgModel: Any = R.drawable.ic_flag_wings_with_bg,
    val commentCountColor: Color? = null,
    val bgColor: Color? = null,
)
