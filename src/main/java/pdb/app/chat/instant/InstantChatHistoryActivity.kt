/*
 * Shows a paged list of past instant-chat partners, with a full-screen reconnect overlay on top,
 * all drawn in Compose from one view-model state. When the user is ready, the activity sets the
 * content, asks for the first page and collects the state flow to show or dismiss a blocking
 * loading indicator. The composables read the same state: rows come from users, the footer from
 * loadState, and the overlay is visible while reconnectUser is non-null. The overlay hosts a
 * view-based ChatInputPanel through AndroidView, and sending only reaches the view model for pro
 * users.
 */
package pdb.app.chat.instant

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import pdb.app.base.R.color
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.WonderChatReconnect
import pdb.app.chat.R.drawable
import pdb.app.chat.widgets.ChatInputPanel
import pdb.app.common.BaseUserActivity
import pdb.app.common.PrefKeys
import pdb.app.common.track.Track
import pdb.app.im.api.InstantChatHistory
import pdb.app.repo.user.User
import pdb.app.wording.R.string
import pdb.app.compose.ListLoad
import unnamed.AppBarComponents.AppTopBar
import unnamed.AppBarComponents.BackIcon
import unnamed.AsyncImage
import unnamed.BlurTransformation
import unnamed.ChatHistoryComposables
import unnamed.DateFormatter
import unnamed.LoadState
import unnamed.PagingWidgets.loadState
import unnamed.WonderChatHistoryState
import unnamed.WonderHistoryItem
import unnamed.applyBlur
import unnamed.clickableNoRipple
import unnamed.getColorCompat
import unnamed.isOnline
import unnamed.setupWindow

class InstantChatHistoryActivity : BaseUserActivity() {
    /**
     * Activity-scoped view model, so it survives configuration changes; every composable below
     * reaches it through the activity parameter rather than holding its own copy.
     */
    private val viewModel by viewModels<WonderChatHistoryViewModel>()

    /**
     * Content is set before loadMore so the list and footer are composed when the first page
     * arrives. The collector lives in lifecycleScope until destroy and is not paused while
     * stopped.
     */
    override fun onUserReady(savedInstanceState: Bundle?) {
        setContent {
            ContentScreen(this)
        }
        viewModel.loadMore()
        lifecycleScope.launch {
            viewModel.stateFlow().collectLatest {
                // Only reconnectState drives the blocking indicator; list paging progress is shown
                // separately by the footer from state.loadState.
                if (it.reconnectState == LoadState.LOADING) showLoading() else dismissLoading()
            }
        }
    }

    override fun onBackPressed() {
        // The default back behaviour runs only when consumeBackPress returns false, so the view
        // model gets the first chance to handle the press.
        if (!viewModel.consumeBackPress()) super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation, separate from onUserReady, which is where the content is set.
        setupWindow()
    }

    @Composable
    private fun ContentScreen(activity: InstantChatHistoryActivity) {
        // Recomposes on each emitted state and stops collecting while the lifecycle is below
        // STARTED.
        val state = activity.viewModel.stateFlow().collectAsStateWithLifecycle().value
        // The Box stacks the reconnect overlay above the list column, so the overlay covers the
        // top bar too.
        Box {
            Column(
                Modifier
                    .fillMaxSize()
                    .background(colorResource(color.content_bg))
            ) {
                TopBarContent(activity)
                HistoryListContent(state, activity)
            }
            val ctx = LocalContext.current
            // Created once and kept across recompositions, so the typed text and emoji list
            // survive state changes; the same instance is handed to AndroidView in the overlay.
            val panel = remember {
                ChatInputPanel(ctx).apply {
                    actionIconEnable = false
                    actionIconEnable = false
                    audioEnable = false
                    gifEnable = false
                    musicEnable = false
                    promptEnable = false
                    showSendImage = false
                    sendImageEnable = false
                    initEmojiList()
                    binding.etChatInput.setBackgroundResource(drawable.fg_wonder_chat_input)
                    binding.etChatInput.setTextColor(activity.getColorCompat(color.white))
                    binding.etChatInput.setHint(string.irl_feed_reply_hint)
                    // Non-pro users get the billing sheet and a tracked premium event instead of a
                    // send; the lambda yields true on both branches.
                    onSend = {
                        if (activity.userContext.isPro()) {
                            activity.viewModel.sendMessage(it.toString())
                        } else {
                            BillingSubscriberFragment.show(
                                activity.supportFragmentManager,
                                WonderChatReconnect()
                            )
                            Track.instance.getPremiumShow("reconnect")
                        }
                        true
                    }
                }
            }
            val reconnectUser = state.reconnectUser
            val hideIme = remember { mutableStateOf(false) }
            // Reassigned on every recomposition. While the overlay fades out, AnimatedVisibility
            // keeps it composed with a null user, and this flag being true makes it hide the
            // keyboard instead of re-arming the text debounce.
            hideIme.value = reconnectUser == null
            AnimatedVisibility(visible = reconnectUser != null, enter = fadeIn(), exit = fadeOut()) {
                ReconnectOverlay(activity, reconnectUser, panel, hideIme)
            }
        }
    }

    @Composable
    private fun TopBarContent(activity: InstantChatHistoryActivity) {
        AppTopBar(
            Modifier
                .fillMaxWidth()
                .background(colorResource(color.content_bg)),
            ChatHistoryComposables.topBarTitleLambda,
            {
                BackIcon(Modifier.clickableNoRipple { activity.finish() })
            }
        )
    }

    @Composable
    private fun HistoryListContent(state: WonderChatHistoryState, activity: InstantChatHistoryActivity) {
        // ListLoad watches this list state and requests the next page through loadMore, so the
        // scroll position and paging share one state object.
        val listState = rememberLazyListState()
        val usersList = state.users
        LazyColumn(state = listState) {
            // One row per user, followed by a single footer item that shows the paging state.
            items(usersList) {
                HistoryItemContent(it, state, activity)
            }
            item { FooterContent(state, activity) }
        }
        ListLoad(listState, onRequestLoadMore = {
            activity.viewModel.loadMore()
        })
    }

    @Composable
    private fun HistoryItemContent(
        history: InstantChatHistory,
        state: WonderChatHistoryState,
        activity: InstantChatHistoryActivity
    ) {
        val user = history.user
        val id = user.id
        // A missing cover becomes an empty string rather than null before it is passed to the row.
        val cover = user.coverUrl() ?: ""
        val username = user.username
        val genderIcon = user.genderStatus()?.icon?.picURL
        val regionEmoji = user.region()?.getEmoji()
        val displayName = user.mbti()
        val time = DateFormatter.formatTime(history.time)
        // A row counts as sent if the server says so or if the user id is in state.sentIds, so a
        // reply sent on this screen marks the row without reloading the list.
        val isSent = history.isSent == true || state.sentIds.contains(user.id)
        // A null lastSeen becomes 0, which is always older than an hour, so such users get -1.
        val lastSeen = user.lastSeen ?: 0L
        // Minutes since last seen, only for online users seen within the last hour
        val onlineElapse =
            if (!user.isOnline() || lastSeen <= System.currentTimeMillis() - 3600000) -1 else DateFormatter.formatElapsed(
                System.currentTimeMillis() - lastSeen
            ).toInt()
        WonderHistoryItem(
            id,
            cover,
            username,
            genderIcon,
            regionEmoji,
            displayName,
            time,
            isSent,
            onlineElapse
        ) {
            // Tapping the row opens a chat with this history's user via the view model.
            activity.viewModel.openChat(history.user)
        }
    }

    @Composable
    private fun FooterContent(state: WonderChatHistoryState, activity: InstantChatHistoryActivity) {
        // Shows loading, error or empty content for the whole list; the retry callback reloads
        // from the first page instead of appending.
        loadState(
            Modifier.fillMaxWidth(),
            state = state.loadState,
            emptyView = ChatHistoryComposables.emptyStateLambda
        ) {
            activity.viewModel.loadFirst()
        }

    }

    @Composable
    private fun ReconnectOverlay(
        activity: InstantChatHistoryActivity,
        user: User?,
        panel: ChatInputPanel,
        hideIme: MutableState<Boolean>
    ) {
        Box(
            Modifier
                .fillMaxSize()
                .clickableNoRipple {
                    // A tap anywhere on the overlay that no child consumes closes the reconnect
                    // state, which in turn hides the overlay.
                    activity.viewModel.closeReconnect()
                }
        ) {
            // Layers are drawn in order: solid black base, blurred cover, a 60% black scrim for
            // text contrast, then the content column anchored at the bottom.
            Spacer(
                Modifier
                    .background(Color.Black)
                    .fillMaxSize()
            )
            // Background with blur
            BlurredCoverContent(user?.coverUrl())
            Spacer(
                Modifier
                    .background(Color.Black.copy(alpha = 0.6f))
                    .fillMaxSize()
            )

            Column(
                Modifier.align(Alignment.BottomCenter).imePadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Column(
                    Modifier
                        .padding(bottom = 9.dp)
                        .align(Alignment.CenterHorizontally)
                        .border(2.dp, colorResource(color.premium_main), RoundedCornerShape(12.dp))
                        .background(Color(0x80000000), RoundedCornerShape(12.dp))
                        .padding(16.dp, 12.dp, 16.dp, 12.dp)
                ) {
                    Text(
                        text = "\ud83d\ude36\u200d\ud83c\udf2b\ufe0f",
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        style = TextStyle(
                            color = Color(0xFF000000),
                            fontSize = 42.sp,
                            fontWeight = FontWeight(600),
                            letterSpacing = 1.26.sp,
                            lineHeight = 63.sp
                        )
                    )
                    Text(
                        text = stringResource(string.wonder_chat_reconnect),
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        style = TextStyle(
                            color = Color(0xFFFFFFFF),
                            fontSize = 14.sp,
                            fontWeight = FontWeight(600),
                            letterSpacing = 0.42.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 19.6.sp
                        )
                    )
                    Text(
                        text = stringResource(string.premium),
                        modifier = Modifier
                            .padding(top = 12.dp)
                            .align(Alignment.CenterHorizontally),
                        style = TextStyle(
                            color = colorResource(color.premium_main),
                            fontSize = 12.sp,
                            fontWeight = FontWeight(600),
                            letterSpacing = 0.24.sp,
                            textAlign = TextAlign.Center,
                            lineHeight = 16.8.sp
                        )
                    )
                }
                Text(
                    text = stringResource(string.wonder_chat_reconnect_reply_hint),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp, 16.dp, 32.dp, 32.dp),
                    style = TextStyle(
                        color = Color(0xF2FFFFFF),
                        fontSize = 12.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.24.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 16.8.sp
                    )
                )
                // The factory returns the remembered panel, so no new view is created on
                // recomposition.
                AndroidView({
                    panel
                }, Modifier.fillMaxWidth())
                // Evaluated on each recomposition of the overlay. The debounce gets a scope tied
                // to this composition, which is cancelled when the overlay leaves composition
                // after fading out.
                if (hideIme.value) {
                    panel.hideKeyboard()
                } else {
                    panel.setupTextDebounce(rememberCoroutineScope())
                }
                // Reserves the bottom system-bar inset so the input panel is not drawn under the
                // navigation bar.
                Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.systemBars))
            }
        }
    }

    @Composable
    private fun BlurredCoverContent(cover: String?) {
        // A null cover, as during the fade-out, gives AsyncImage a null model and leaves only the
        // placeholder background. Modifier.blur has no effect before Android 12, while the
        // transformation in the request builder acts on the loaded image itself.
        AsyncImage(
            model = cover,
            contentDescription = "Channel Cover",
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(color.common_placeholder_color), CircleShape)
                .blur(100.dp),
            requestBuilder = {
                applyBlur {
                    transformations(BlurTransformation(3.0f, 6.0f))
                }
            },
            contentScale = ContentScale.Crop
        )
    }
}
