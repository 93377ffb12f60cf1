package pdb.app.chat

import android.os.Bundle
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.pullrefresh.PullRefreshIndicator
import androidx.compose.material3.pullrefresh.pullRefresh
import androidx.compose.material3.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.foundation.layout.Arrangement
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import pdb.app.base.R
import pdb.app.base.ui.CpLoadingView
import pdb.app.chat.message.components.ListLoadFront
import pdb.app.im.api.ChatIntentData

class ChatFragment {

    class ChatScreenContent(
        private val isRefreshing: MutableStateFlow<Boolean>,
        private val messages: Flow<List<MessageComponents>>,
        private val fragment: ChatFragment
    ) {

        @Composable
        operator fun invoke() {
            // Starts from an empty list, so the column draws nothing until the flow first emits.
            val items = messages.collectAsState(initial = listOf())
            val messageLiveState = fragment.viewModel.messageLiveData().observeAsState()

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(color = colorResource(id = R.color.window_bg)),
                contentAlignment = Alignment.TopStart
            ) {
                val lazyColumnState = rememberLazyListState()
                // The flag is set before launching so the indicator shows at once. It is cleared
                // only after loadMore returns and the delay ends, so each pull yields exactly one
                // true-to-false cycle.
                val onRefresh = {
                    isRefreshing.value = true
                    fragment.launch {
                        // hold the indicator longer when more messages are being loaded
                        val delay = if (fragment.viewModel.loadMore()) 500L else 100L
                        delay(delay)
                        // This is reset whatever loadMore returned, so a pull that loads nothing
                        // still ends the indicator after 100 ms.
                        isRefreshing.value = false
                    }
                }
                // The pull state reads the same flag as the indicator below, so both show one
                // refresh cycle.
                val pullState = rememberPullRefreshState(
                    isRefreshing.collectAsState().value,
                    onRefresh
                )
                // main component
                LazyColumn(
                    state = lazyColumnState,
                    reverseLayout = true,
                    modifier = Modifier.pullRefresh(pullState),
                    verticalArrangement = Arrangement.Top
                ) {
                    // The list order maps straight to item slots, and with reverseLayout the first
                    // element is drawn lowest on screen.
                    items.forEach {
                        when (it) {
                            is MessageComponents.DateSeparator -> item(
                                contentType = "DateSeparator",
                                key = null
                            ) {
                                TimestampItem(fragment, it)
                            }

                            is MessageComponents.HeaderItem -> item(
                                contentType = "MessageListItem.Header",
                                key = null
                            ) {
                                SenderTitleItem(it)
                            }

                            is MessageComponents.MessageData -> item(
                                key = it.sender().id,
                                contentType = it.contentType()
                            ) {
                                MessageBubbleItem(messageLiveState, it, fragment)
                            }

                            is MessageComponents.ReadTips -> item(
                                contentType = "ReadTips",
                                key = null
                            ) {
                                AttachmentItem(it, fragment)
                            }

                            is MessageComponents.UserInfoHeader -> item(
                                contentType = "UserInfoHeader",
                                key = null
                            ) {
                                MessageBodyItem(it)
                            }

                            is MessageComponents.SimpleContentModel -> item(
                                contentType = "SimpleContent",
                                key = null
                            ) {
                                NoticeItem(it, fragment)
                            }

                            is MessageComponents.EmojiActionBanner -> item(
                                contentType = "EmojiActionBanner",
                                key = null
                            ) {
                                CardItem(it, fragment)
                            }

                            is MessageComponents.LoadingItem -> item(
                                contentType = "LoadHeader",
                                key = null
                            ) {
                                // The slot always exists; the spinner is drawn only while the
                                // state is LOADING, otherwise the item is empty.
                                if (it.loadState() == LoadState2.LOADING) {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = 0.dp, vertical = 16.dp),
                                        contentAlignment = Alignment.TopStart
                                    ) {
                                        CpLoadingView(
                                            modifier = Modifier.align(Alignment.TopCenter),
                                            color = colorResource(id = R.color.gray_02)
                                        )
                                    }
                                }
                            }

                            else -> {}
                        }
                    }
                }

                // Reaching the bottom hides the unread view and calls setUnreadVisible(true).
                // Leaving the bottom only shows the view again.
                ListLoadFront(lazyColumnState, onLoadMore = {
                    fragment.viewModel.loadMore()
                }, onUnreadVisible = { isAtBottom ->
                    fragment.binding.unreadScrollView.visibility =
                        if (isAtBottom) View.GONE else View.VISIBLE
                    if (isAtBottom) {
                        fragment.viewModel.setUnreadVisible(true)
                    }
                })

                // Collection pauses while the lifecycle is below STARTED, so scroll requests are
                // picked up on return.
                val latestScrollState by fragment.counterState.collectAsStateWithLifecycle()
                LaunchedEffect(key1 = latestScrollState) {
                    // This runs on first composition and again each time counterState emits a
                    // different value. With reverseLayout, item 0 sits at the bottom, so this
                    // jumps to the newest entry.
                    lazyColumnState.scrollToItem(0)
                }


                // This is declared after the LazyColumn in the same Box, so it draws on top of the
                // messages.
                PullRefreshIndicator(
                    isRefreshing.collectAsState().value,
                    pullState,
                    modifier = Modifier.align(Alignment.TopCenter),
                    contentColor = colorResource(id = R.color.pbdgreen_04)
                )
            }
        }
    }

    class ChatArgsBundler(private val chatIntentData: ChatIntentData) : (Bundle) -> Unit {
        override fun invoke(args: Bundle) {
            // Code that reads these args must use this exact key string.
            args.putParcelable("chatTargetInfo", chatIntentData)
        }
    }

}
