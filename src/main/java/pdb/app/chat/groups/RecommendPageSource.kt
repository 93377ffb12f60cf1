/*
 * Loads recommended group chats page by page from a server cursor and turns each entry into a
 * display item with up to three tags and an optional award badge. load runs the request on the IO
 * dispatcher, maps the entries, and returns the next cursor as the key for the following page.
 * getRefreshKey chooses the cursor for reloads. Any failure is reported and returned as a load
 * error.
 */
package pdb.app.chat.groups

import androidx.compose.ui.graphics.Color
import androidx.paging.PagingSource
import androidx.paging.PagingState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.base.R
import pdb.app.im.api.GroupChatApi
import pdb.app.wording.R as WordingR
import unnamed.AppContext
import unnamed.ColorUtils
import unnamed.ErrorHandler
import unnamed.RecommendItem
import unnamed.RecommendTag
import unnamed.ServiceFactory

class RecommendPageSource : PagingSource<String, RecommendItem>() {

    /**
     * Refresh reloads the page nearest the anchor from the cursor that loaded it. With no anchor yet, null
     * loads the first page.
     */
    override fun getRefreshKey(state: PagingState<String, RecommendItem>): String? {
        // If the anchor sits in pages[2], the key is pages[1].nextKey, the cursor that loaded
        // pages[2]; for pages[0], getOrNull(-1) gives null and the first page reloads.
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)
                ?.let { state.pages.getOrNull(state.pages.indexOf(it) - 1) }?.nextKey
        }
    }

    override suspend fun load(params: LoadParams<String>): LoadResult<String, RecommendItem> = try {
        withContext(Dispatchers.IO) {
            // 获取数据
            val response = ServiceFactory.api.create(GroupChatApi::class.java).getRecommendations(params.key)
            val groupChatInfos = response.data.result
            val result = groupChatInfos?.mapIndexed { index, elm ->
                RecommendItem(
                    name = elm.groupChat.name,
                    content = elm.groupChat.lastMessage?.text,
                    picUrl = elm.groupChat.icon.picURL,
                    tags = listOf(
                        elm.groupChat.memberCount?.toInt()?.let {
                            // The member-count tag hides small counts: 7 shows "<10", while 25
                            // shows "25".
                            RecommendTag(
                                text = if (it < 10) "<10" else it.toString(),
                                color = Color(ColorUtils.getColor(AppContext.get(), R.color.solid_viva_moodpurple)),
                                icon = R.drawable.ic_discussions_bold,
                            )
                        },
                        elm.groupChat.topic?.name?.let {
                            // Empty topic names are dropped so no blank tag appears, and
                            // filterNotNull then removes every null tag.
                            if (it.isEmpty()) null
                            else RecommendTag(
                                text = it,
                                color = Color(ColorUtils.getColor(AppContext.get(), R.color.solid_viva_sakurapink)),
                            )
                        },
                        elm.groupChat.language?.let {
                            // A language with no name returns null from the let, so that tag is
                            // left out.
                            RecommendTag(
                                text = it.name ?: return@let null,
                                color = Color(ColorUtils.getColor(AppContext.get(), R.color.solid_viva_darkgolden)),
                            )
                        }
                    ).filterNotNull(),
                    isGroup = false,
                    joined = elm.needWatch == false,
                    awardText = when {
                        // Award badges appear only on the first page (null or empty key) and only
                        // for indexes 0 to 2, which are shown as ranks 1 to 3.
                        elm.showAward != true -> null
                        !params.key.isNullOrEmpty() || index > 2 -> null
                        else -> AppContext.get()
                            .getString(WordingR.string.chat_group_recommend_daily_no_x, index + 1)
                    },
                    awardColor = when {
                        elm.showAward != true -> Color.Unspecified
                        !params.key.isNullOrEmpty() || index > 2 -> Color.Unspecified
                        else -> when (index) {
                            // The colour fades by rank: index 0 uses orange_04, index 1 uses
                            // orange_04 at 60% alpha, and index 2 uses orange_01 at 30% alpha.
                            0 -> Color(ColorUtils.getColor(AppContext.get(), R.color.orange_04))
                            1 -> Color(ColorUtils.getColor(AppContext.get(), R.color.orange_04)).copy(alpha = 0.6f)
                            else -> Color(ColorUtils.getColor(AppContext.get(), R.color.orange_01)).copy(alpha = 0.3f)
                        }
                    },
                    channelId = elm.groupChat.channelID,
                    channelType = elm.groupChat.channelType,
                    id = elm.groupChat.id,
                    memberCount = elm.groupChat.memberCount?.toInt() ?: 0,
                )
            }.orEmpty()
            // A null or empty cursor from the server ends appending, and a null item list yields an
            // empty page.
            LoadResult.Page(
                data = result,
                prevKey = null,
                nextKey = response.data.cursor?.nextCursor.takeUnless { it.isNullOrEmpty() },
            )
        }
    } catch (e: Throwable) {
        // The error is reported and then handed to the pager as an error result, so the failure
        // reaches the list instead of propagating out of load.
        ErrorHandler.report(e)
        LoadResult.Error(e)
    }
}
