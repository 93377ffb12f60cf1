/*
 * Runs the inbox chats tab: a Compose screen with a header, a notification banner, a sub-tab row
 * and a pull-to-refresh list of chat channels, all hosted in a nav graph. onViewCreated starts
 * loaders that fill several LiveData holders from the view models, and ChatsScreen reads those
 * holders. Tapping a blurred channel offers premium first. Declining may lead to a rewarded-ad
 * offer, whose chance falls with each ad rewarded in the current day window. pendingChannel,
 * adRewardPending and revealRequestTime carry the choice from the ad sheet to the ad callbacks,
 * which unlock the channel and update the day count in preferences.
 */
package pdb.app.inbox.chats

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.pullrefresh.PullRefreshIndicator
import androidx.compose.material3.pullrefresh.pullRefresh
import androidx.compose.material3.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import io.getstream.chat.android.models.ConnectionState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseActivity
import pdb.app.base.ui.BaseComposeFragment
import pdb.app.base.wigets.banner.TwoLineActionBanner
import pdb.app.billing.PremiumViewRequest
import pdb.app.chat.RequestBlurActionViewModel
import pdb.app.chat.bubble.BubbleFeelingSheet
import pdb.app.chat.channels.ChatListItem
import pdb.app.chat.groups.NewGroupActivity
import pdb.app.chat.instant.InstantChatHistoryActivity
import pdb.app.common.PrefKeys
import pdb.app.common.UserContext
import pdb.app.compose.ListLoad
import pdb.app.fundation.ActionAlertSheet
import pdb.app.fundation.AdLoadingDialog
import pdb.app.inbox.InboxChatsViewModel
import pdb.app.inbox.friends.HomeFriendsTabViewModel
import pdb.app.inbox.social.HomeSocialViewModel
import pdb.app.repo.user.FeelingStatus
import pdb.app.wording.R as WordingR
import unnamed.Analytics2
import unnamed.AppPreferences
import unnamed.ChatChannelRow
import unnamed.EventBus
import unnamed.HomeChatsTabState
import unnamed.InboxHeader
import unnamed.NotificationPermissionDialog
import unnamed.RemoteConfigStore
import unnamed.AdListener
import unnamed.AdManager
import unnamed.ScrollState
import unnamed.TabUnread
import unnamed.buildColoredString
import unnamed.combineLatest
import unnamed.getColorCompat

class HomeChatsV2Tab : BaseComposeFragment() {

    /**
     * Each of the four view models is looked up through getViewModel with true as its second
     * argument and cast to its type; the lazy delegate defers the lookup until first use.
     */
    private val chatsViewModel by lazy {
        getViewModel(HomeChatsTabViewModel::class.java, true) as HomeChatsTabViewModel
    }
    private val socialViewModel by lazy {
        getViewModel(HomeSocialViewModel::class.java, true) as HomeSocialViewModel
    }
    private val inboxViewModel by lazy {
        getViewModel(InboxChatsViewModel::class.java, true) as InboxChatsViewModel
    }
    private val friendsViewModel by lazy {
        getViewModel(HomeFriendsTabViewModel::class.java, true) as HomeFriendsTabViewModel
    }
    /**
     * Holds the rows the list draws. Each refresh writes loadChats results here, and so does every
     * value of inboxViewModel.chatsState, so whichever write comes last is what ChatsScreen shows.
     */
    private val blurStateData = MutableLiveData(HomeChatsTabState(emptyList()))
    private val blurState: LiveData<HomeChatsTabState> = blurStateData
    /**
     * Starts false, so the banner shows until onVisibilityChanged reads the system setting.
     */
    private val notificationsEnabledData = MutableLiveData(false)
    private val chatsStateData = MutableLiveData(HomeChatsTabState(emptyList()))
    /**
     * Pairs the requests state with a readiness flag that is true only when both the user info and
     * the remote config are non-null. The lambda discards the flag and returns the state, or an
     * empty state when that is null.
     */
    private val mergedChatsState: LiveData<HomeChatsTabState> = combineLatest(
        chatsStateData,
        combine(
            UserContext.current().ensureUserInfo().map { it != null }.distinctUntilChanged(),
            RemoteConfigStore.configFlow().map { it != null }
        ) { hasProfile, hasConfig -> hasProfile && hasConfig }.asLiveData()
    ) { state, _ -> state ?: HomeChatsTabState(emptyList()) }
    private val socialStateData = MutableLiveData(HomeChatsTabState(emptyList()))
    private val socialState: LiveData<HomeChatsTabState> = socialStateData
    /**
     * Exposed as scrollState and, through scrollStateDataOf, as the same object typed
     * MutableLiveData<TabUnread?>.
     */
    private val scrollStateData = MutableLiveData(ScrollState(0, 0, 0))
    val scrollState: LiveData<ScrollState> = scrollStateData
    private val blurActionViewModel: RequestBlurActionViewModel by viewModels()
    /**
     * The channel picked on the ad sheet's OK; the reward callback unlocks its cid and then clears
     * it.
     */
    private var pendingChannel: ChatListItem.ChatChannel? = null
    /**
     * Time of the first ad request in a reveal attempt. It is set only while null and cleared once
     * a loaded ad is about to show; it feeds the chatAdReqToShowTime duration.
     */
    private var revealRequestTime: Long? = null
    /**
     * True from the ad sheet's OK until the reward callback; the first ad callback returns it as
     * its answer.
     */
    private var adRewardPending = false
    /**
     * Both jobs are stored and read only through the companion accessors.
     */
    private var listRefreshJob: Job? = null
    private var pullRefreshJob: Job? = null

    /**
     * Rechecks the system setting each time the tab becomes visible, so enabling notifications
     * elsewhere and coming back hides the banner.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            notificationsEnabledData.value =
                NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        socialViewModel.observeLifecycle(viewLifecycleOwner)
        launch {
            // listRefreshFlow emits twice, once from onStart and once from its body. collectLatest
            // cancels a running block when the next value arrives, so the load started for the
            // first value can be cancelled by the second.
            listRefreshFlow().buffer(1).collectLatest {
                blurStateData.value = inboxViewModel.loadChats()
                // Set only after loadChats has returned and its state has been written.
                chatsViewModel.loaded.value = true
            }
        }
        launch {
            listRefreshFlow().buffer(1).collectLatest {
                // Requests go into chatsStateData, which mergedChatsState wraps.
                chatsStateData.value = friendsViewModel.loadRequests()
            }
        }
        // Clears a callback set earlier on the shared manager before this view's listener is
        // attached.
        AdManager.rewardedAdManager?.setOnRewardedCallback(null)
        // Rewarded ad callbacks: the first decides whether the ad may be shown, the second runs on reward
        AdManager.rewardedAdManager?.attachListener(
            AdListener(
                viewLifecycleOwner.lifecycle,
                {
                    // Only while a reveal waits and an ad is loaded: close the loading dialog from
                    // showRevealAdSheet and log the wait. Example: requested at 1000 ms and ready
                    // at 4200 ms gives a duration of 3200.
                    if (adRewardPending && AdManager.rewardedAdManager?.isLoaded() == true) {
                        (activity as? FragmentActivity)?.supportFragmentManager?.let {
                            AdLoadingDialog.dismiss(it)
                        }
                        revealRequestTime?.let { requestTime ->
                            Analytics2.logWithProps("chatAdReqToShowTime") {
                                put("duration", System.currentTimeMillis() - requestTime)
                            }
                        }
                        // Cleared so the next reveal attempt starts fresh timing in
                        // showRevealAdSheet.
                        revealRequestTime = null
                    }
                    // Returned whether or not an ad was loaded; with no pending reveal the answer
                    // is false.
                    adRewardPending
                },
                {
                    // Cleared before unlocking, so a later ad not started from the sheet gets
                    // false from the first callback.
                    adRewardPending = false
                    // With no pending channel or no cid, the reward only clears state; nothing is
                    // unlocked and the day count stays as it was.
                    pendingChannel?.channel()?.cid?.let { cid ->
                        Analytics2.log("adRewardedByRevealChat")
                        onRevealAdRewarded(cid)
                    }
                    pendingChannel = null
                }
            )
        )
        launch {
            UserContext.current().getStatusTree().collectUpdates(onUpdate = TabStateObserver(this@HomeChatsV2Tab))
        }
        launch {
            listRefreshFlow().buffer(1).collectLatest {
                // Sent chats go into socialStateData, which socialState exposes.
                socialStateData.value = inboxViewModel.loadSentChats()
            }
        }
        // Searches of the header and further pages land in the view model's chats, which the list shows.
        inboxViewModel.observeSearchRequests(viewLifecycleOwner)
        // Every chatsState value replaces blurStateData, including results of header searches and
        // loadMore pages.
        launch { inboxViewModel.chatsState.collect { blurStateData.value = it } }
        // Runs the search once at view creation, then again for each event delivered to the
        // subscriber below.
        inboxViewModel.searchChats(viewLifecycleOwner)
        launch {
            EventBus.subscribe {
                inboxViewModel.searchChats(viewLifecycleOwner)
            }
        }
        // A reveal whose ad did not show in time (the loading dialog's fallback) is granted as watched.
        launch { EventBus.subscribe(action = RewardedAdEventHandler(this@HomeChatsV2Tab)) }
    }

    /**
     * The graph starts at the "chats" route and NavHostBuilder adds the destinations. While
     * openChatsRequest holds a non-null value, each composition pops back to "chats" and keeps it.
     * When "chats" is already on top, nothing is popped.
     */
    override fun createContent(): @Composable () -> Unit =
        {
            val navController = rememberNavController()
            val coroutineScope = rememberCoroutineScope()
            NavHost(navController, "chats", builder = NavHostBuilder(this@HomeChatsV2Tab, navController))
            if (friendsViewModel.openChatsRequest.observeAsState().value != null) {
                coroutineScope.launch {
                    navController.popBackStack("chats", false)
                }
            }
        }

    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    private fun ChatsScreen(
        onTabClick: (ChatListItem.ChatChannel) -> Unit,
        isPullRefreshing: Boolean = false,
        onRequestRefresh: () -> Unit,
        onRequestShowMenu: () -> Unit,
        onTabSelected: (Int) -> Unit,
    ) {
        val context = LocalContext.current
        Column(
            modifier = Modifier
                .fillMaxSize()
                .pointerInteropFilter {
                    // Any touch dismisses the bubble tip
                    if (it.action == MotionEvent.ACTION_DOWN) {
                        // The tip timestamp is stored only if the tip was showing, while the tip
                        // flag is cleared on every down touch.
                        if (chatsViewModel.showBubbleTip.value == true) {
                            AppPreferences.putLong("lastBubbleTip", System.currentTimeMillis())
                        }
                        chatsViewModel.showBubbleTip.value = false
                    }
                    // Returning false leaves the event unconsumed, so the header, tabs and list
                    // still receive it.
                    false
                }
        ) {
            val bgColor = colorResource(R.color.content_bg)
            val title = stringResource(WordingR.string.home_tab_chats)
            val coverUrl = socialViewModel.coverUrl.observeAsState().value
            val relStatus = socialViewModel.relationshipStatus.observeAsState().value
                ?: FeelingStatus.defaultStatus().status
            val coinCount = socialViewModel.coinCount.observeAsState().value ?: 0
            // Any state other than Connected, including no value yet, shows the stale dot.
            val connStale = socialViewModel.connectionState.observeAsState().value != ConnectionState.Connected
            val fanCount = socialViewModel.visitorCount.observeAsState().value ?: 0
            InboxHeader(
                title = title,
                coverUrl = coverUrl,
                coinCount = coinCount,
                isVip = false,
                showMgp = false,
                soundOn = false,
                feelingStatus = relStatus,
                showStaleDot = connStale,
                showCreateGroupButton = true,
                enableBubble = true,
                fanCount = fanCount,
                bgColor = bgColor,
                onCreateGroupClick = {
                    startActivity(Intent(requireContext(), NewGroupActivity::class.java))
                    Analytics2.log("groupChatClick")
                },
                onCoinClick = {
                    Router.toCoinEngage(UserContext.getCurrentUserId())
                },
                onMeetClick = {
                    Router.toUserVisitor()
                },
                onFeelingClick = {
                    AppPreferences.putLong(UserContext.userKey("lastFeelingStatusTime"), System.currentTimeMillis())
                    BubbleFeelingSheet().show(parentFragmentManager, "BubbleFeelingSheet")
                    AppPreferences.putBoolean("inboxOpenNewFriend" + UserContext.getCurrentUserId(), true)
                },
                onHistoryClick = {
                    Analytics2.log("wonderChatHistoryClick")
                    startActivity(Intent(requireContext(), InstantChatHistoryActivity::class.java))
                },
                onSettingsClick = {
                    Router.toUserCenter()
                },
                onMenuClick = onRequestShowMenu
            )
            // Null counts as not enabled, so the banner shows until the observed value is true.
            if (notificationsEnabledData.observeAsState().value != true) {
                // remember keeps one banner view and its click listener across recompositions for
                // as long as the banner stays in composition.
                val banner = remember {
                    TwoLineActionBanner(context).apply {
                        getActionView().setOnClickListener {
                            val reason = context.getString(WordingR.string.inbox_notification_guide_alert)
                            // Only a BaseActivity host with a non-null permissionLauncher can
                            // request; otherwise the click does nothing.
                            val launcher = (this@HomeChatsV2Tab.activity as? BaseActivity)?.permissionLauncher
                            if (launcher != null) {
                                NotificationPermissionDialog.requestNotify(context, reason, launcher, true)
                            }
                        }
                    }
                }
                AndroidView(
                    factory = { banner },
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // The sub-tabs: this list, then the likes (received and sent requests).
            Row(Modifier.fillMaxWidth().background(bgColor).padding(horizontal = 16.dp, vertical = 8.dp)) {
                // Index 0 is always drawn in gray_01 and index 1 in gray_04. Tapping reports the
                // index through onTabSelected, and the colours do not follow the selection.
                listOf(WordingR.string.chats_sub_tab_friends, WordingR.string.chats_sub_tab_requests).forEachIndexed { index, title ->
                    Text(
                        text = stringResource(title),
                        color = colorResource(if (index == 0) R.color.gray_01 else R.color.gray_04),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(end = 16.dp).clickable { onTabSelected(index) },
                    )
                }
            }
            Box {
                // The pull gesture calls onRequestRefresh. The indicator spins while
                // isPullRefreshing is true, which renderChatsScreenStatic ties to !initialized.
                val pullRefreshState = rememberPullRefreshState(isPullRefreshing, onRequestRefresh)
                val stateValue = blurState.observeAsState().value
                val coroutineScope = rememberCoroutineScope()
                val listState = rememberLazyListState()
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .pullRefresh(pullRefreshState)
                        .background(colorResource(R.color.content_bg)),
                    state = listState
                ) {
                    // Two fixed rows sit above the channels. The search header gets the list state
                    // and scope, and the fortune entrance gets only the tab.
                    item { with(SearchHeaderItem(context, this@HomeChatsV2Tab, coroutineScope, listState)) { invoke() } }
                    item { with(FortuneEntranceItem(this@HomeChatsV2Tab)) { invoke() } }
                    // A null state draws only the two fixed rows.
                    items(stateValue?.items.orEmpty()) { item ->
                        ChatChannelRow(item = item, onClick = { onTabClick(item) })
                    }
                }
                // ListLoad watches listState and asks inboxViewModel for the next page. New pages
                // reach the list through chatsState into blurStateData.
                ListLoad(
                    listState,
                    onRequestLoadMore = {
                        inboxViewModel.loadMore(viewLifecycleOwner)
                    }
                )
                PullRefreshIndicator(
                    isPullRefreshing,
                    pullRefreshState,
                    Modifier.align(Alignment.TopCenter),
                    contentColor = colorResource(R.color.pbdgreen_04)
                )
            }
        }
    }

    /**
     * Decides at random whether to offer the reveal-by-ad sheet. With no signed-in user it routes
     * home instead.
     */
    private fun requestRevealChat(item: ChatListItem.ChatChannel, logKey: String) {
        Analytics2.log(logKey)
        if (UserContext.getCurrent() == null) {
            Router.toHome()
        } else {
            UserContext.current()
            // A p of zero or less never offers the ad.
            val adCostLimit = chatsViewModel.revealConfig.p
            if (adCostLimit > 0) {
                // Inclusive range, so there are 101 possible values.
                val randValue = (0..100).random()
                var limitTime = AppPreferences.getLong(PrefKeys.getUserKey("revealChatLimitTime"))
                // On first use the window start is set to one day before now, which places it at
                // the edge of expiry.
                if (limitTime <= 0L) {
                    limitTime = System.currentTimeMillis() - 86400000L
                    AppPreferences.putLong(PrefKeys.getUserKey("revealChatLimitTime"), limitTime)
                }
                // Once the window is older than a day the count is reset to 0. The start is not
                // moved here; onRevealAdRewarded moves it on the next reward.
                if (limitTime > 0L && System.currentTimeMillis() - limitTime > 86400000L) {
                    AppPreferences.putInt(PrefKeys.getUserKey("revealChatAdDayCount"), 0)
                }
                val remainingCount = AppPreferences.getInt(PrefKeys.getUserKey("revealChatAdDayCount"))
                // Example with p = 60 and a = 20: a count of 2 gives a threshold of 20, so values
                // 0 to 19 pass, 20 of 101. A count of 3 gives 0, so none pass.
                if (randValue < adCostLimit - chatsViewModel.revealConfig.a * remainingCount) {
                    showRevealAdSheet(item)
                }
            }
        }
    }

    private fun showRevealAdSheet(item: ChatListItem.ChatChannel) {
        Analytics2.log("blurRequestAdShow")
        val actions = listOf(
            ActionAlertSheet.Action(
                R.id.common_ok,
                AnnotatedString(getString(WordingR.string.chat_channel_reveal_by_ad))
            ),
            ActionAlertSheet.Action(
                R.id.common_cancel,
                AnnotatedString(getString(WordingR.string.chat_channel_reveal_decline)),
                Color(requireContext().getColorCompat(R.color.gray_04))
            )
        )
        ActionAlertSheet.show(
            parentFragmentManager,
            ActionAlertSheet.Style(
                R.drawable.img_offer_gift,
                AnnotatedString(getString(WordingR.string.chat_channel_reveal_by_ad_alert_title)),
                null,
                actions
            )
        ) { action ->
            if (action.id == R.id.common_ok) {
                // These must be set before the ad is requested, because both ad callbacks read
                // them.
                adRewardPending = true
                pendingChannel = item
                // Kept from the first attempt, so pressing OK again before an ad shows still
                // measures from the first request.
                if (revealRequestTime == null) {
                    revealRequestTime = System.currentTimeMillis()
                }
                Analytics2.log("blurRequestAdViewClick")
                // If the fragment is detached it stops here, after the pending state has already
                // been set.
                val context = context ?: return@show
                AdManager.prepareAd(context)
                (activity as? FragmentActivity)?.supportFragmentManager?.let {
                    // The dialog gets the channel cid. The first ad callback dismisses it once an
                    // ad is loaded.
                    AdLoadingDialog.show(it, item.channel().cid)
                }
                AdManager.rewardedAdManager?.requestAd(viewLifecycleOwner.lifecycle)
            } else if (action.id == R.id.common_cancel) {
                Analytics2.log("blurRequestAdCancelClick")
            }
        }
    }

    /**
     * Reached from renderChatsScreenStatic when a blurred channel is tapped.
     */
    private fun showRevealPremiumSheet(item: ChatListItem.ChatChannel) {
        Analytics2.log("reveal_chat_alert_show")
        val actions = listOf(
            ActionAlertSheet.Action(
                R.id.common_ok,
                buildColoredString(
                    getString(WordingR.string.chat_channel_reveal_by_premium),
                    Color(requireContext().getColorCompat(R.color.premium_main))
                )
            ),
            ActionAlertSheet.Action(
                R.id.common_cancel,
                AnnotatedString(getString(WordingR.string.maybe_later)),
                Color(requireContext().getColorCompat(R.color.gray_04))
            )
        )
        ActionAlertSheet.show(
            parentFragmentManager,
            ActionAlertSheet.Style(
                pdb.app.billing.R.drawable.premuim_reveal_all_chat,
                AnnotatedString(getString(WordingR.string.chat_channel_reveal_alert_title)),
                null,
                actions
            ),
            {
                // This lambda and the Cancel action both fall through to requestRevealChat under
                // the same log key, so declining premium can still lead to the ad offer.
                requestRevealChat(item, "blurRequestPremiumCancelClick")
            }
        ) { action ->
            if (action.id == R.id.common_ok) {
                Analytics2.log("blurRequestPremiumClick")
                Router.toPremium(PremiumViewRequest().id)
            } else if (action.id == R.id.common_cancel) {
                requestRevealChat(item, "blurRequestPremiumCancelClick")
            }
        }
    }

    /**
     * Unlocks the channel through blurActionViewModel, then updates the window start and count
     * that requestRevealChat reads.
     */
    private fun onRevealAdRewarded(cid: String) {
        blurActionViewModel.unlockChannel(cid)
        // A new daily window starts once the previous one is older than a day
        if (System.currentTimeMillis() - AppPreferences.getLong(PrefKeys.getUserKey("revealChatLimitTime"))
            >= 86400000L
        ) {
            // A new window starts now with count 1, counting this reward.
            AppPreferences.putLong(UserContext.userKey("revealChatLimitTime"), System.currentTimeMillis())
            AppPreferences.putInt(UserContext.userKey("revealChatAdDayCount"), 1)
        } else {
            // Within the window the count rises by one. Example: 2 becomes 3, and with a = 20 the
            // offer threshold in requestRevealChat drops by 20.
            val adDayCount = AppPreferences.getInt(UserContext.userKey("revealChatAdDayCount"))
            AppPreferences.putInt(UserContext.userKey("revealChatAdDayCount"), adDayCount + 1)
        }
    }

    /**
     * Each call builds a new cold flow that emits Unit from onStart and then from its body, so
     * each collector gets two values.
     */
    private fun listRefreshFlow(): Flow<Unit> {
        return flow { emit(Unit) }.onStart { emit(Unit) }
    }

    // The tab's parts that the nav host and list helpers of this package reach.
    companion object {
        /** The chats route: the list, pull-to-refresh while not loaded yet, the menu and the sub-tabs. */
        @Composable
        fun renderChatsScreenStatic(
            tab: HomeChatsV2Tab,
            onTabSelected: (Int) -> Unit,
            initialized: Boolean,
            onReloadChats: () -> Unit,
            onEmptyListMenuClick: () -> Unit,
        ) = tab.ChatsScreen(
            onTabClick = { item -> if (item.isBlur) tab.showRevealPremiumSheet(item) else ChannelOpenAction(item) },
            isPullRefreshing = !initialized,
            onRequestRefresh = onReloadChats,
            onRequestShowMenu = onEmptyListMenuClick,
            onTabSelected = onTabSelected,
        )
        /**
         * Exposed read-only; only onVisibilityChanged writes it.
         */
        fun notificationsEnabledOf(tab: HomeChatsV2Tab): LiveData<Boolean> = tab.notificationsEnabledData
        fun inboxViewModelOf(tab: HomeChatsV2Tab) = tab.inboxViewModel
        fun socialViewModelOf(tab: HomeChatsV2Tab) = tab.socialViewModel
        fun friendsViewModelOf(tab: HomeChatsV2Tab) = tab.friendsViewModel
        fun chatsViewModelOf(tab: HomeChatsV2Tab) = tab.chatsViewModel
        fun mergedChatsStateOf(tab: HomeChatsV2Tab) = tab.mergedChatsState
        fun socialChatsStateOf(tab: HomeChatsV2Tab) = tab.socialState
        /**
         * These three return the mutable holders, so callers can write what ChatsScreen and
         * mergedChatsState read.
         */
        fun blurStateDataOf(tab: HomeChatsV2Tab) = tab.blurStateData
        fun chatsStateDataOf(tab: HomeChatsV2Tab) = tab.chatsStateData
        fun socialStateDataOf(tab: HomeChatsV2Tab) = tab.socialStateData
        /**
         * The cast is unchecked because of type erasure. It returns the same object as
         * scrollState, with nothing checked at runtime about the element type.
         */
        @Suppress("UNCHECKED_CAST")
        fun scrollStateDataOf(tab: HomeChatsV2Tab) = tab.scrollStateData as MutableLiveData<TabUnread?>
        fun listRefreshJobOf(tab: HomeChatsV2Tab) = tab.listRefreshJob
        /**
         * The jobs are only stored and returned here; this class neither starts nor cancels them.
         */
        fun setListRefreshJob(tab: HomeChatsV2Tab, job: Job?) {
            tab.listRefreshJob = job
        }
        fun pullRefreshJobOf(tab: HomeChatsV2Tab) = tab.pullRefreshJob
        fun setPullRefreshJob(tab: HomeChatsV2Tab, job: Job?) {
            tab.pullRefreshJob = job
        }
        /**
         * Sets the channel that the reward callback will unlock when an ad rewards.
         */
        fun setPendingChannel(tab: HomeChatsV2Tab, channel: ChatListItem.ChatChannel?) {
            tab.pendingChannel = channel
        }
        fun showRevealPremiumSheetOf(tab: HomeChatsV2Tab, channel: ChatListItem.ChatChannel) =
            tab.showRevealPremiumSheet(channel)
        /**
         * Runs the same unlock and day-count update as a rewarded ad, without going through the ad
         * callbacks.
         */
        fun recordRevealAdWatchOf(tab: HomeChatsV2Tab, cid: String) = tab.onRevealAdRewarded(cid)
    }
}
