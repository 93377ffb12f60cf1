/*
 * Footer for the sent list that passes the tab state's load state to StateFooter; a null state
 * passes null.
 */
package pdb.app.inbox.friends

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import unnamed.HomeChatsTabState
import unnamed.StateFooter

/**
 * 发送消息列表的底部（加载状态等）
 */
internal class SentChannelsFooter(
    private val channelsResult: HomeChatsTabState?
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        StateFooter(channelsResult?.loadState)
    }
}
