package pdb.app.inbox.friends

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pdb.app.chat.channels.ChatListItem
import pdb.app.inbox.InboxChatsViewModel
import pdb.app.inbox.social.HomeSocialViewModel
import unnamed.ChannelState
import unnamed.ChatChannelRow
import unnamed.ChatsUiState
import unnamed.ScrollState
import unnamed.VisitorState
import unnamed.openChatScreen

/**
 * The friends tab: chat requests the user received (shown blurred until revealed) and the ones
 * the user sent. A received request opens its chat; a sent one too.
 */
class HomeFriendsTab : Fragment() {

    private val inboxViewModel by lazy { ViewModelProvider(requireActivity())[InboxChatsViewModel::class.java] }
    private val socialViewModel by lazy { ViewModelProvider(requireActivity())[HomeSocialViewModel::class.java] }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val received by inboxViewModel.chatsState.collectAsState()
                val sent by inboxViewModel.channelsState.collectAsState()
                LaunchedEffect(Unit) {
                    inboxViewModel.loadChats()
                    inboxViewModel.loadSentChats()
                }
                HomeFriendsTab(
                    socialViewModel,
                    inboxViewModel,
                    true,
                    null,
                    null,
                    received.items.size,
                    { viewLifecycleOwner.lifecycleScope.launch { inboxViewModel.loadChats() } },
                    received.copy(items = received.items.filter { it.isBlur }),
                    sent,
                    { true },
                    { viewLifecycleOwner.lifecycleScope.launch { inboxViewModel.loadSentChats() } },
                    { item, _ -> (item as? ChatListItem.ChatChannel)?.let { openChatScreen(it.channel) } },
                    { _, _ -> },
                    { parentFragmentManager },
                    { inboxViewModel.searchChats(viewLifecycleOwner) },
                    { it?.let { channel -> openChatScreen(channel.channel) } },
                    { },
                    false,
                    { inboxViewModel.searchChats(viewLifecycleOwner) },
                )
            }
        }
}

/**
 * The likes page: received requests with how many there are, then the sent ones. [onLoadReceived]
 * and [onLoadSent] load the lists when the page shows; a tap on a row goes to [onChannelSelected].
 */
@Composable
fun HomeFriendsTab(
    socialViewModel: HomeSocialViewModel,
    inboxViewModel: InboxChatsViewModel,
    showHeader: Boolean,
    scrollState: ScrollState?,
    visitorState: VisitorState?,
    likesCount: Int,
    onLoadReceived: () -> Unit,
    receivedState: ChatsUiState,
    sentState: ChatsUiState,
    canShowActions: () -> Boolean,
    onLoadSent: () -> Unit,
    onActionClick: (ChatListItem, ChannelState) -> Unit,
    onLongPress: (ChatListItem, Rect) -> Unit,
    fragmentManager: () -> FragmentManager,
    onReloadFriends: () -> Unit,
    onChannelSelected: (ChatListItem.ChatChannel?) -> Unit,
    onNavigateUp: () -> Unit,
    isToggleEnabled: Boolean,
    onReloadChats: () -> Unit,
) {
    LaunchedEffect(Unit) {
        onLoadReceived()
        onLoadSent()
    }
    Column(Modifier.fillMaxSize()) {
        if (showHeader) {
            Text(
                text = "❤️ $likesCount",
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            )
        }
        LazyColumn(Modifier.fillMaxSize()) {
            items(receivedState.items) { item ->
                ChatChannelRow(item = item, onClick = { onChannelSelected(item) })
            }
            items(sentState.items) { item ->
                with(SentChannelItem(item, onActionClick, onLongPress)) { invoke() }
            }
        }
    }
}
