/*
 * Hosts the friends tab as a Compose view inside a fragment and feeds it to the stateless
 * HomeFriendsTab composable below. The fragment uses three activity-scoped view models. The
 * received requests come from the friends view model and are kept in composition state. The sent
 * chats come from the inbox view model's state flow, and the visitors from a LiveData. The
 * composable builds one lazy column in a fixed order and reports taps and loads back through its
 * callbacks.
 */
package pdb.app.inbox.friends

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import pdb.app.chat.channels.ChatListItem
import pdb.app.common.UserContext
import pdb.app.inbox.InboxChatsViewModel
import pdb.app.inbox.social.HomeSocialViewModel
import unnamed.ChannelState
import unnamed.ChatsUiState
import unnamed.HomeChatsTabState
import unnamed.ScrollState
import unnamed.VisitorItemCell
import unnamed.VisitorState
import unnamed.openChatScreen
import pdb.app.wording.R as WordingR

/**
 * The friends tab: chat requests other users sent the user and the ones the user sent, and who
 * visited the user. A received request opens its chat; a sent one too.
 */
class HomeFriendsTab : Fragment() {

    /**
     * These are scoped to the activity, so other fragments of the same activity share these
     * instances. They are created on first use, which must come after the fragment is attached
     * because requireActivity throws before that.
     */
    private val inboxViewModel by lazy { ViewModelProvider(requireActivity())[InboxChatsViewModel::class.java] }
    private val socialViewModel by lazy { ViewModelProvider(requireActivity())[HomeSocialViewModel::class.java] }
    private val friendsViewModel by lazy { ViewModelProvider(requireActivity())[HomeFriendsTabViewModel::class.java] }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(inflater.context).apply {
            // The composition is disposed with the view's lifecycle, not the fragment's, so the
            // state below starts over each time the view is recreated.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Starts empty and is replaced as a whole by each load result; the header count is
                // this list's item count.
                var received by remember { mutableStateOf(HomeChatsTabState(emptyList())) }
                val sent by inboxViewModel.channelsState.collectAsState()
                // Runs once per composition, in order: the sent chats load only after the received
                // requests have been assigned.
                LaunchedEffect(Unit) {
                    received = friendsViewModel.loadRequests()
                    inboxViewModel.loadSentChats()
                }
                // Arguments are positional. Both load callbacks launch in the view lifecycle
                // scope, so a running load is cancelled when the view is destroyed. An action tap
                // opens a chat only for ChatChannel items and ignores the rest. Long press and
                // navigate up do nothing, and the fragment manager is read only when that lambda
                // is called.
                HomeFriendsTab(
                    socialViewModel,
                    inboxViewModel,
                    true,
                    null,
                    friendsViewModel.visitorState().observeAsState().value,
                    received.items.size,
                    { viewLifecycleOwner.lifecycleScope.launch { received = friendsViewModel.loadRequests() } },
                    received,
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
 * The likes page: received requests with how many there are, under the premium banner and above
 * "view all" (which offers premium), then the sent ones, then the visitors of [visitorState]. [onLoadReceived]
 * and [onLoadSent] load the lists when the page shows; a tap on a blurred received row goes to [onChannelSelected],
 * one on another opens its chat (PendingRevealClickHandler).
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
    // Runs on the first composition of this function. From the fragment above, both callbacks
    // start coroutines and return at once, so this does not wait for either list.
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
        // A null banner leaves the banner item out of the list below.
        val banner by UserContext.current().premiumBanner.collectAsState()
        LaunchedEffect(Unit) { UserContext.current().loadPremiumBanner() }
        // Items are added in a fixed order: banner, received rows, view all, sent rows, visitors
        // heading, visitors. The banner, when present, is therefore always the first row.
        LazyColumn(Modifier.fillMaxSize()) {
            banner?.let { data ->
                item { with(ReceivedPremiumBannerItem(receivedState, data)) { invoke() } }
            }
            // No key is passed, so rows are tracked by position. The reveal handler's callback
            // casts the tapped item and passes null for anything that is not a ChatChannel.
            items(receivedState.items) { item ->
                with(ReceivedChannelItem(item, receivedState, onActionClick, onLongPress, PendingRevealClickHandler { onChannelSelected(it as? ChatListItem.ChatChannel) })) { invoke() }
            }
            // Shown only when at least one request was received. The click handler gets the
            // fragment manager provider, not a manager.
            if (receivedState.items.isNotEmpty()) {
                item {
                    Text(
                        text = stringResource(WordingR.string.common_view_all),
                        fontSize = 14.sp,
                        modifier = Modifier.fillMaxWidth().clickable(onClick = ViewAllRequestsClick(fragmentManager)).padding(16.dp),
                    )
                }
            }
            items(sentState.items) { item ->
                with(SentChannelItem(item, onActionClick, onLongPress)) { invoke() }
            }
            // A null visitor state or a null list counts as empty, which also hides the visitors
            // heading.
            val visitors = visitorState?.visitors.orEmpty()
            if (visitors.isNotEmpty()) {
                item { Text(text = stringResource(WordingR.string.visited_you), fontSize = 14.sp, modifier = Modifier.fillMaxWidth().padding(16.dp)) }
            }
            // A visitor opens the visitors page, which keeps its premium gate; the cell blurs them for a non-premium user.
            items(visitors) { visitor ->
                VisitorItemCell(visitor, visitorState?.isProUser == true, visitor.isDate) { Router.toUserVisitor() }
            }
        }
    }
}
