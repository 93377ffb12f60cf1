/*
 * Holds one page of users along with a cursor, title, subtitle, footer, description, background
 * image and an optional bubble.
 */
package pdb.app.repo.user

import androidx.annotation.Keep
import pdb.app.network.bean.Cursor
import pdb.app.network.bean.Image
import pdb.app.repo.common.HappyBubble

/**
 * Only chatSource is non-null; titleI18n and hobbyStatus default to null when built in Kotlin
 * without them.
 */
@Keep
data class OnlineUserDetailData(
    val backgroundImage: Image?,
    val chatSource: String,
    val cursor: Cursor?,
    val description: Description?,
    val subTitle: String?,
    val title: String?,
    val titleI18n: Map<String, String>? = null,
    val users: List<User>?,
    val footer: String?,
    val bubble: HappyBubble?,
    val hobbyStatus: HobbyStatus? = null,
)
