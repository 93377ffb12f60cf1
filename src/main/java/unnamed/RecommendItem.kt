package unnamed

import androidx.compose.ui.graphics.Color

/**
 * A recommended group chat as the recommendation list shows it: name, last message, icon, tags,
 * whether the user is in it, and the daily rank label of the first three.
 */
data class RecommendItem(
    val name: String,
    val content: String?,
    val picUrl: String?,
    val tags: List<RecommendTag>,
    val isGroup: Boolean,
    val joined: Boolean,
    val awardText: String?,
    val awardColor: Color,
    val channelId: String,
    val channelType: String,
    val id: String,
    val memberCount: Int,
)
