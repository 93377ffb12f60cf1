/*
 * Immutable screen state holding a pager of received awards, its load status, and an optional
 * target user name and description.
 */
package unnamed

import androidx.compose.ui.text.AnnotatedString
import androidx.paging.Pager

data class AwardReceivedState(
    val receivedAwardPager: Pager<String, ReceivedAward>,
    val loadState: LoadState = LoadState.NONE,
    val targetUserName: String? = null,
    val description: AnnotatedString? = null,
)
