/*
 * Android view that hosts a Compose row recommending group chats, built from the GroupChatInfo
 * placed in groupInfoState. The row's title is the fixed recommend-groups string, its subtitle
 * joins the group's name, topic and language, and its icon is the group's picture URL. Tapping
 * join calls Router.toRecommendGroups and hides the join button for as long as that composition
 * lives.
 */
package pdb.app.chat.channels

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import pdb.app.base.router.Router
import pdb.app.compose.WrapperComposeView
import pdb.app.im.api.models.GroupChatInfo
import pdb.app.wording.R

class RecommendGroupCellView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : WrapperComposeView(context, attributeSet, style) {

    val showJoin = mutableStateOf(true)
    val groupInfoState = mutableStateOf<GroupChatInfo?>(null)

    @Composable
    override fun Content() {
        // Nothing is drawn until groupInfoState holds a value. Because it is Compose state,
        // setting it later recomposes this content.
        val groupInfo = groupInfoState.value ?: return
        var showBadge by remember { mutableStateOf(true) }
        val channelName = stringResource(R.string.recommend_groups)
        val channelInfo = buildString {
            append(groupInfo.groupChat.name)
            // For example, name "Cats" with topic "Pets" and no language gives "Cats, Pets". A
            // topic name that is empty is skipped, but a non-null language name is always
            // appended.
            groupInfo.groupChat.topic
                ?.name
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    append(", ")
                    append(it)
                }
            groupInfo.groupChat.language
                ?.name
                ?.let {
                    append(", ")
                    append(it)
                }
        }
        val groupIcon = groupInfo.groupChat.icon?.picURL

        GroupChannelListItem(
            groupName = channelName,
            channelInfo = channelInfo,
            groupIcon = groupIcon,
            onJoinClick = {
                Router.toRecommendGroups()
                showBadge = false
            },
            onCloseClick = {},
            showJoinButton = showBadge,
        )
    }
}
