/*
 * Hosts the signed-in home screen: a bottom navigation bar whose tabs each map to a fragment in
 * one container, shown or hidden on selection rather than replaced. Once the user is ready, the
 * activity checks the session, may divert to onboarding, builds the tab list and wires the bar's
 * tap and long-tap handlers. It then picks the starting tab from existing state, a stored tag or a
 * remote config value, and launches lifecycle-bound coroutines for badges, location, locale,
 * messaging token, update, offer and onboarding work. TabManager does the fragment transactions
 * and defers them while the fragment manager's state is saved, replaying them from onResume. The
 * companion's running flag and the shared ad managers are set in onCreate and onUserReady and
 * cleared in finish and onDestroy.
 */
package pdb.app

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.Toast
import androidx.collection.ArraySet
import androidx.core.os.LocaleListCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.transition.platform.MaterialContainerTransformSharedElementCallback
import com.safedk.android.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.wigets.LottieBottomNavBar
import pdb.app.billing.FlashSaleManager
import pdb.app.billing.PurchaseManager
import pdb.app.chat.instant.InstantChatTracker
import pdb.app.common.BaseUserActivity
import pdb.app.common.PrefKeys
import pdb.app.common.UserContext
import pdb.app.common.featured.FeatureInfo
import pdb.app.common.featured.NewFeatureSheet
import pdb.app.common.track.Track
import pdb.app.common.update.AppUpdateChecker
import pdb.app.common.update.UpdateConfigHolder
import pdb.app.community.HomeCommunityTab
import pdb.app.databinding.ActivityHomeBinding
import pdb.app.inbox.InboxV2Fragment
import pdb.app.inbox.chats.HomeChatsV2Tab
import pdb.app.inbox.friends.HomeFriendsTab
import pdb.app.network.AppUpdateConfig
import pdb.app.network.UserConfigs
import pdb.app.network.bean.NoDataResult
import pdb.app.notification.FcmTokenApi
import pdb.app.notification.PDBFirebaseMessagingService
import pdb.app.notification.UserFCMToken
import pdb.app.onboarding.OnboardingActivity
import pdb.app.repo.auth.OnBoarding
import pdb.app.repo.auth.UserOnboarding
import pdb.app.repo.user.LocaleLanguages
import pdb.app.repo.user.UserInfo
import pdb.app.search.discover.HomeDiscoverFragment
import pdb.app.user.irl.HomeConnectTabFragment
import unnamed.Analytics2
import unnamed.ApiProvider
import unnamed.ApiService
import unnamed.AppLogger
import unnamed.AppPreferences
import unnamed.BadgeNode
import unnamed.BadgeTree
import unnamed.BannerAdManager
import unnamed.ColorUtils2
import unnamed.DebugSettings
import unnamed.EventBus
import unnamed.AdManager
import unnamed.HomeTabListener
import unnamed.ImManager
import unnamed.InitialPadding
import unnamed.InstanceStateConfig
import unnamed.InterstitialAdManager
import unnamed.LocationTracker
import unnamed.Logger3
import unnamed.RemoteConfigManager
import unnamed.RepositoryExecutor
import unnamed.RewardedAdManager
import unnamed.UserRepository
import unnamed.UserSession
import unnamed.applySystemBarStyle
import unnamed.asColdFlow
import unnamed.configsFlow
import unnamed.doOnDestroy
import unnamed.doOnResume
import unnamed.dp
import unnamed.firstWithFlow
import unnamed.isNightMode
import unnamed.recordException
import unnamed.reportError
import unnamed.shouldIgnore

/**
  *  the home page with Tabs
  */
class HomeActivity : BaseUserActivity() {

    /**
     * Keeps the ordered tab list and finds each tab's fragment by a tag made from the tab id, so
     * fragments restored after recreation are found again instead of duplicated. When the fragment
     * manager's state is already saved, a selection goes into pendingIndex and dropped-tab tags go
     * into pendingRemovals; removePendingFragments applies both later.
     */
    class TabManager(
        private val fragmentManager: FragmentManager,
        private val userId: String
    ) {
        private val tabs = mutableListOf<LottieBottomNavBar.MenuItem>()
        /**
         * Index that could not be shown, because state was saved or the transaction threw;
         * replayed by removePendingFragments and cleared at the start of every selectIndex call.
         */
        private var pendingIndex: Int? = null
        /**
         * Stays -1 until a selection reaches the commit, so getCurrentTabId returns null before
         * the first selection.
         */
        var currentIndex = -1
            private set
        /**
         * Tags of dropped tabs whose fragments could not be removed yet because state was saved.
         */
        private val pendingRemovals = ArraySet<String>()

        /**
         * Called from onResume, when transactions are allowed again. Removes every deferred
         * fragment that still exists in one transaction, then re-runs any parked selection so the
         * right fragment is shown afterwards.
         */
        fun removePendingFragments() {
            try {
                val transaction = fragmentManager.beginTransaction()
                pendingRemovals.forEach {
                    val fragment = fragmentManager.findFragmentByTag(it)
                    if (fragment != null) {
                        transaction.remove(fragment)
                    }
                }
                transaction.commit()
            } catch (t: Throwable) {
                t.recordException()
            }
            // Cleared even when the commit threw, so a failed removal is not retried.
            pendingRemovals.clear()
            pendingIndex?.let { selectIndex(it) }
        }

        /**
         * Builds a new fragment for the tab at index, chosen by that tab's id. An id with no case
         * throws; selectIndex catches it, records it and parks the index.
         */
        private fun createFragment(index: Int): Fragment {
            return when (tabs[index].id) {
                R.id.tab_chats_v2 -> {
                    HomeChatsV2Tab()
                }
                R.id.tab_community -> {
                    HomeCommunityTab()
                }
                R.id.tab_friends -> {
                    HomeFriendsTab()
                }
                R.id.tab_discover -> {
                    HomeDiscoverFragment()
                }
                R.id.tab_irl -> {
                    HomeConnectTabFragment()
                }
                else -> {
                    throw RuntimeException("unsupported tab index of $index")
                }
            }
        }

        /**
         * The tag is the id's decimal string, the same format used for lookups in setTabs and for
         * the entries in pendingRemovals.
         */
        private fun tagForIndex(index: Int) = tabs[index].id.toString()

        /**
         * Null before any selection, or when currentIndex is past the end of a shorter list.
         */
        fun getCurrentTabId(): Int? {
            return tabs.getOrNull(currentIndex)?.id
        }

        /**
         * Called once from the idle handler in onUserReady; the body is empty, so that call has no
         * effect.
         */
        fun preload() {
        }

        /**
          *  update tab list.
          *  remove the fragments of tabs that are no longer in the list.
          */
        fun setTabs(tabs: List<LottieBottomNavBar.MenuItem>) {

            // keep only the old tabs that are gone from the new list
            this.tabs.removeIf { it in tabs }
            // Tags of tabs that appear in the new list again are taken out of the deferred
            // removals, so a tab re-added while state was saved keeps its fragment.
            pendingRemovals.removeAll(tabs.map { it.id.toString() })

            // On the first call, or when no old tab was dropped, the list is empty and nothing is
            // removed.
            if (this.tabs.isNotEmpty()) {
                // A commit after state is saved would throw, so removals then wait for
                // removePendingFragments.
                if (!fragmentManager.isStateSaved) {
                    try {
                        val transaction = fragmentManager.beginTransaction()
                        val toRemove = mutableListOf<Fragment>()

                        this.tabs.forEach {
                            val fragment = fragmentManager.findFragmentByTag(it.id.toString())
                            if (fragment != null) {
                                toRemove.add(fragment)
                            }
                        }

                        toRemove.forEach {
                            transaction.remove(it)
                        }
                        transaction.commit()
                    } catch (t: Throwable) {
                        t.recordException()
                    }
                } else {
                    // remove them later, once the state is no longer saved
                    this.tabs.forEach {
                        pendingRemovals.add(it.id.toString())
                    }
                }
            }

            // The list object is refilled in place; positions now follow the new list.
            this.tabs.clear()
            this.tabs.addAll(tabs)

            // Re-applies the old position to the new list. On the first call currentIndex is -1,
            // so nothing is selected and the activity chooses a tab later. On later calls,
            // whatever tab now sits at that position is shown.
            selectIndex(currentIndex)
        }

        /**
          *  show the fragment of the selected tab, creating it if needed,
          *  and hide all other fragments.
          */
        fun selectIndex(index: Int) {
            // Any earlier parked index is dropped; this request replaces it or is parked again
            // below.
            pendingIndex = null
            // Out-of-range indexes, including -1, return without being parked.
            if (index !in 0 until tabs.size) {
                return
            }
            if (fragmentManager.isStateSaved) {
                // save pending selected index
                pendingIndex = index
                return
            }
            try {
                val transaction = fragmentManager.beginTransaction()

                // An existing fragment is reused, including one the fragment manager restored
                // after recreation.
                var newFragment = fragmentManager.findFragmentByTag(tagForIndex(index))

                // create the fragment of the selected tab if missing
                if (newFragment == null) {
                    newFragment = createFragment(index)
                    transaction.add(
                        R.id.fragment_container,
                        newFragment,
                        tagForIndex(index)
                    )
                }
                // fragments holds only fragments already added, so a fragment just created above
                // is not in it and is not hidden.
                val fragments = fragmentManager.fragments
                val toHide = mutableListOf<Fragment>()
                fragments.forEach {
                    // Every other visible fragment in this manager is hidden, not only tab
                    // fragments.
                    if (it != newFragment && !it.isHidden) {
                        toHide.add(it)
                    }
                }
                toHide.forEach {
                    transaction.hide(it)
                }

                // Non-null here: it was either found by tag or created just above.
                transaction.show(newFragment!!)
                // Set before the commit. If commitNow throws, currentIndex already points at the
                // new index and pendingIndex holds it too.
                currentIndex = index

                AppLogger.log(message = "Current Home Tab $index")
                // commitNow applies the change synchronously, so the shown fragment matches
                // currentIndex when this returns.
                transaction.commitNow()
            } catch (t: Throwable) {
                t.recordException()
                // save pending selected index
                pendingIndex = index
            }
        }

        /**
         * Linear search for the position of id. An unknown id leaves i equal to tabs.size and
         * nothing happens. With the list discover, irl, chats_v2, the id tab_irl gives index 1.
         */
        fun selectTabId(id: Int) {
            var i = 0
            for (item in tabs) {
                if (item.id == id) {
                    break
                }
                i++
            }
            if (i >= tabs.size) {
                return
            }
            selectIndex(i)
        }
    }

    /**
     * Null until onUserReady passes the session check; onRestoreInstanceState, onResume and
     * onSaveInstanceState reach it through safe calls.
     */
    private var tabManager: TabManager? = null
    /**
     * Last location sent by updateLocation; a fix with the same latitude and longitude is skipped.
     */
    private var lastLocation: Location? = null
    /**
     * Read from the intent. When true, the start tag is "personality" and the stored or remote tab
     * choice is skipped.
     */
    private var isNewUser = false
    private var userSession: UserSession? = null

    /**
     * Created on first use, in checkSubscriptionOffer.
     */
    val billingHelper: FlashSaleManager by lazy {
        FlashSaleManager(
            userContext,
            PurchaseManager.getInstance()
        )
    }

    /**
     * Set in onUserReady. The binding getter throws before that, so code that can run earlier
     * (onRestoreInstanceState, onResume, onNavBarChanged) reads _binding instead.
     */
    private var _binding: ActivityHomeBinding? = null

    val binding: ActivityHomeBinding
        get() = _binding!!

    /**
     * Overlay added to the decor view on the first "irlRelationGuide" result, then reused for
     * later results.
     */
    private var relationGuideView: IRLRelationGuideView? = null
    /**
     * Set to true by every dispatched touch and never reset in this class.
     */
    private var hasTouched = false

    /** Whether the user has touched the screen yet; a remote default tab no longer moves them then (PagerTabSelector). */
    fun hasTouchedOf(): Boolean = hasTouched

    /**
     * The running offer check; the resume observer starts a new one only when this job is not
     * active.
     */
    private var offerJob: Job? = null

    /**
     * Lets startOnboarding launch at most once per activity instance; it is never set back to
     * null.
     */
    private var onboardingJob: Job? = null

    /**
     * The interstitial manager this instance placed in AdManager; onDestroy compares it by
     * identity.
     */
    private var ownInterstitialAdManager: InterstitialAdManager? = null

    /**
     * Runs the whole screen setup once the base activity reports the user. Without a session it
     * sends the user to login and finishes. Otherwise the order matters: the binding and content
     * view come first because every later step touches binding, followed by intent handling, tab
     * creation, nav bar wiring, the starting-tab choice and the coroutines tied to lifecycleScope.
     */
    override fun onUserReady(savedInstanceState: Bundle?) {
        // session() may throw; any failure counts as having no session.
        val session = runCatching {
            userContext.session().also { userSession = it }
        }.getOrNull()
        if (session == null) {
            AppLogger.error("PDB_LOGIN", "home pager can't get userContext")
            UserContext.clearLoginData()
            Analytics2.logEvent("restLoginByAuth")
            Router.toLogin()
            finish()
            return
        }
        // Marks a live home instance for isRunning; finish and onDestroy set it back to false.
        running = true
        isNewUser = intent.getBooleanExtra("isNewUser", false)

        val userId = userContext.getUserId()
        _binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        intent?.let { intent ->
            val userOnboarding =
                intent.getBundleExtra("OnBoarding")?.getParcelable<UserOnboarding>("userOnboarding")
            // Onboarding starts from the intent only when no onboarding check is marked yet, this
            // user is not in the done list, and either the passed data needs it or the debug
            // override is set. The extra is removed and the flag set before starting, so later
            // checks do not launch it again. In this branch handleIntentExtras is not called for
            // the intent.
            if (!OnBoarding.isCheckInOnboardingMatch()
                && !OnBoarding.getOnboardingDoneUser().contains(userId)
                && (userOnboarding?.needOnBoarding(userId) == true || DebugSettings.forceOnboarding == true)
            ) {
                intent.removeExtra("OnBoarding")
                OnBoarding.setCheckInOnboardingMatch(true)
                AppLogger.log(message = "Start OnboardingActivity from Intent")
                val onboardingIntent = Intent(this, OnboardingActivity::class.java)
                onboardingIntent.putExtra("userOnboarding", userOnboarding)
                startActivity(onboardingIntent)
            } else {
                handleIntentExtras(intent)
            }
        }

        applySystemBarStyle()
        binding.divider.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            // The lambda sets the divider colour as a side step; its value is only the margin: 0
            // in night mode and -1 px otherwise.
            bottomMargin = if (this@HomeActivity.isNightMode()) {
                binding.divider.setBackgroundResource(R.color.home_divider_night)
                0
            } else {
                binding.divider.setBackgroundResource(R.color.home_divider)
                -1
            }
        }

        val tabManager = TabManager(supportFragmentManager, userId)
        this.tabManager = tabManager

        // repeatOnLifecycle re-runs refreshBadges every time the activity reaches RESUMED and
        // cancels it when it leaves that state.
        lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                binding.homeBottomNavView.refreshBadges()
            }
        }

        // Three tabs in this order: discover, connect (irl) and chats. Index 0 is discover, the
        // tab the index-0 fallbacks in selectTabByTag land on.
        val tabs = buildList {
            add(
                LottieBottomNavBar.MenuItem(
                    id = R.id.tab_discover,
                    normalIcon = R.drawable.ic_home_nav_ui,
                    animDir = "/hometab",
                    animName = "hometab/light/light_personality.json",
                    darkAnimName = "hometab/dark/dark_personality.json",
                    tabName = getString(R.string.nav_discover)
                )
            )
            add(
                LottieBottomNavBar.MenuItem(
                    id = R.id.tab_irl,
                    normalIcon = R.drawable.ic_home_nav_device,
                    animDir = "/hometab",
                    animName = "hometab/light/light_connect.json",
                    darkAnimName = "hometab/dark/dark_connect.json",
                    tabName = getString(R.string.nav_connect),
                )
            )
            add(
                LottieBottomNavBar.MenuItem(
                    id = R.id.tab_chats_v2,
                    normalIcon = R.drawable.ic_home_nav_chats,
                    animDir = "/hometab",
                    animName = "hometab/light/light_chats.json",
                    darkAnimName = "hometab/dark/dark_chats.json",
                    tabName = getString(R.string.nav_chats)
                )
            )
        }
        // On this first call the old list is empty and currentIndex is -1, so nothing is removed
        // or shown yet.
        tabManager.setTabs(tabs)

        // The first lambda handles taps; the second handles long taps and returns true to mark
        // them consumed.
        binding.homeBottomNavView
            .setMenus(
                tabs,
                {
                    // Null on the first selection, which keeps that selection from being stored as
                    // the preferred tab below.
                    val oldId = tabManager.getCurrentTabId()
                    tabManager.selectTabId(it.id)

                    binding.homeBottomNavView.selectTabById(it.id)

                    // The connect tab hides the divider and drops the bar's elevation to 0; every
                    // other tab gets 10 dp.
                    binding.divider.isVisible = it.id != R.id.tab_irl
                    binding.navBarContainer.translationZ =
                        if (it.id != R.id.tab_irl) 10.dp.toFloat() else 0f

                    // False when the current tab is tapped again, or when selectTabId found no
                    // matching tab; the view analytics below fire only when this is true.
                    val tabChanged = oldId != tabManager.getCurrentTabId()

                    // A tab picked after the first one shown is the tab home opens on next time (selectTabByTag's tags).
                    if (oldId != null) AppPreferences.putString("MainTabID", when (it.id) {
                        R.id.tab_irl -> "irl"
                        R.id.tab_chats_v2 -> "chats"
                        R.id.tab_community -> "community"
                        R.id.tab_friends -> "friends"
                        else -> "discover"
                    })

                    when (it.id) {
                        R.id.tab_chats -> {
                            if (tabChanged) {
                                Analytics2.logEvent("chatsTabView")
                            }
                        }
                        R.id.tab_chats_v2 -> {
                            if (tabChanged) {
                                Analytics2.logEvent("chatsTabViewV2")
                            }
                        }
                        R.id.tab_community -> {
                            // Both checks match only when community was already current before the
                            // tap and still is, that is, on a reselect.
                            if (oldId == R.id.tab_community
                                && tabManager.getCurrentTabId() == R.id.tab_community
                            ) {
                                val fragment = supportFragmentManager.fragments.find {
                                    it is HomeCommunityTab
                                } as? HomeCommunityTab

                                fragment?.refreshCurrentPager()
                            }
                            if (tabChanged) {
                                Track.communityTabView()
                            }
                        }
                        R.id.tab_friends -> {
                            if (tabChanged) {
                                Analytics2.logEvent("friendsView")
                            }
                        }
                        R.id.tab_inbox -> {
                            if (oldId == R.id.tab_inbox
                                && tabManager.getCurrentTabId() == R.id.tab_inbox
                            ) {
                                (supportFragmentManager.fragments.find {
                                    it is InboxV2Fragment
                                } as? InboxV2Fragment)?.onTabReselected()
                            }
                        }
                        R.id.tab_discover -> {
                            // A reselect of discover scrolls the fragment found by type back to
                            // the top.
                            if (oldId == R.id.tab_discover
                                && tabManager.getCurrentTabId() == R.id.tab_discover
                            ) {
                                val fragment = supportFragmentManager.fragments.find {
                                    it is HomeDiscoverFragment
                                } as? HomeDiscoverFragment
                                fragment?.scrollToTop()
                            }
                            if (tabChanged) {
                                Track.discoverTabView()
                            }
                        }
                        R.id.tab_irl -> {
                            if (tabChanged) {
                                Analytics2.logEvent("connectTabClick")
                                // The fragment is found by type and only the listener method is
                                // called.
                                val currentFragment =
                                    supportFragmentManager.fragments.find { it is HomeConnectTabFragment } as? HomeTabListener
                                currentFragment?.onTabSelected()
                            }
                        }
                    }
                    // Runs once per real tab change.
                    if (tabChanged) {
                        InstantChatTracker.update(userContext)
                    }
                },
                {
                    when (it.id) {
                        // A long tap on either chats tab id goes to ImManager; other tabs do
                        // nothing but still report the tap as consumed.
                        R.id.tab_chats, R.id.tab_chats_v2 -> ImManager.onTabLongClicked()
                    }
                    true
                }
            )

        // A current tab exists only if something has already selected one; then the bar and
        // manager are brought back in step. Otherwise selection goes by tag. A new user's
        // "personality" matches no case in selectTabByTag, so it lands on discover.
        tabManager.getCurrentTabId()?.let { tabId ->
            binding.homeBottomNavView.selectTabById(tabId)
            runCatching {
                tabManager.selectTabId(tabId)
            }.onFailure {
                it.recordException()
            }
        } ?: kotlin.run {
            selectTabByTag(tabManager, if (isNewUser) "personality" else AppPreferences.getString("MainTabID"))
        }

        // For returning users, the stored tag is applied again in a coroutine. If none is stored,
        // the first non-null remote selectedMainTab is passed to PagerTabSelector once, and then
        // collection ends.
        if (!isNewUser) {
            lifecycleScope.launch {
                val tabId = AppPreferences.getString("MainTabID")
                selectTabByTag(tabManager, tabId)

                if (tabId.isNullOrEmpty()) {
                    // wait for the remote default tab
                    userContext.userConfigState
                        .map { it.selectedMainTab }
                        .filterNotNull()
                        .distinctUntilChanged()
                        .take(1)
                        .collectLatest(PagerTabSelector(this@HomeActivity, tabManager)::invoke)
                }
            }
        }

        userContext.refreshUserData()

        // Observed with this activity as lifecycle owner. The first non-null fix is passed to
        // updateLocation and further updates stop.
        val locationHelper = LocationTracker(this)
        locationHelper
            .location
            .observe(this) {
                val currentLocation = it.location

                currentLocation?.let {
                    updateLocation(it)
                    locationHelper.stopUpdates()
                }
            }

        // Runs when the main queue first goes idle. Returning false removes the handler after one
        // run, so this work is done at most once per onUserReady.
        mainLooper.queue.addIdleHandler {
            if (UserContext.isLoggedIn()) {
                tabManager.preload()
                // The language check is registered to run at the next resume only.
                lifecycle.doOnResume(true, LanguageSelectionCheck(this))

                lifecycleScope.launch { InboxChatsLoader(this@HomeActivity)(this) }
                lifecycleScope.launch { LocationFlowCollector(locationHelper, this@HomeActivity)(this) }

                // The locale report is throttled per user with a stored timestamp. With the
                // default 0 the first run always reports; a report made 30 hours ago is past the
                // 24-hour limit, so it is sent again.
                val previously = AppPreferences.getLong(UserContext.userScopedKey("reportLocale"), 0L)
                val now = System.currentTimeMillis()
                // 1 day
                if (now - previously > 24 * 60 * 60 * 1000) {
                    lifecycleScope.launch { LocaleReporter.report(userId) }
                }
            }

            false
        }

        // Shows the unread count on the chats tab, or an empty badge at 0; distinctUntilChanged
        // skips repeated counts.
        lifecycleScope.launch {
            userContext.unreadCounter().map { it.count }.distinctUntilChanged().collect { count ->
                binding.homeBottomNavView.showBadge(R.id.tab_chats_v2, if (count > 0) count.toString() else "")
            }
        }

        lifecycleScope.launch { RedirectDialogFlow(this@HomeActivity)() }

        // check app update
        val isCanary = false
        // The remote config fetch finishes on IO before the update check starts, so the check runs
        // after it.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                SetCanaryFlag.setCanaryFlag(isCanary)
            }
            AppUpdateChecker(this@HomeActivity, isCanary).check()
        }

        // init subscription manager
        PurchaseManager.getInstance().setup(
            this,
            this, userId
        )
        // Retries the token fetch until it succeeds or lifecycleScope is cancelled.
        lifecycleScope.launch { with(FcmTokenRetry) { retryFetchToken(userId) } }

        // Skipped when a check already set the match flag, for example the intent branch above.
        if (!OnBoarding.isCheckInOnboardingMatch()) {
            // check onboarding
            lifecycleScope.launch {
                pdb.app.OnboardingCheck(userId, this@HomeActivity)()
            }
        }

        // Every event bus event is handed to RateSheetHandler together with the tab manager.
        lifecycleScope.launch {
            EventBus.subscribe { event ->
                RateSheetHandler(this@HomeActivity, tabManager)(event)
            }
        }

        // Results arrive while this activity is at least started. The guide overlay is created
        // once, added full-screen to the decor view, and a per-user shown flag is stored. Every
        // result then updates the bitmap and region, and the !! throws if the bundle lacks either.
        // The overlay is visible only while the connect tab is current.
        supportFragmentManager.setFragmentResultListener(
            "irlRelationGuide",
            this
        ) { requestKey, result ->
            when (requestKey) {
                "irlRelationGuide" -> {
                    if (relationGuideView == null) {
                        val guideView = IRLRelationGuideView(this, onTargetClick = ResetStatsAction)
                        (window.decorView as? FrameLayout)?.addView(
                            guideView,
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        )
                        relationGuideView = guideView
                        AppPreferences.putBoolean("IRLRelationGuideShow:${UserContext.getCurrentUserId()}", true)
                    }
                    relationGuideView?.setTargetBitmap(result.getParcelable("bitmap")!!)
                    relationGuideView?.setRegion(result.getParcelable("codee")!!)
                    relationGuideView?.isVisible = tabManager.getCurrentTabId() == R.id.tab_irl
                }
            }
        }

        // First offer check at startup; the process observer below starts it again when the app
        // comes back to the foreground.
        offerJob = lifecycleScope.launch {
            checkSubscriptionOffer()
        }

        // The observer watches the whole app process, not this activity. After ON_PAUSE, an
        // ON_RESUME is ignored until an ON_START sets the flag again, so repeat checks follow a
        // return from the background.
        var isForeground = true
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) {
                isForeground = false
            } else if (event == Lifecycle.Event.ON_START) {
                isForeground = true
            } else if (isForeground && event == Lifecycle.Event.ON_RESUME) {
                runCatching {
                    InstantChatTracker.update(userContext)
                }
                // Skips starting a check while the previous one is still running.
                if (offerJob?.isActive == true) return@LifecycleEventObserver
                offerJob = lifecycleScope.launch {
                    checkSubscriptionOffer()
                }
            }
        }

        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        // The observer is removed on destroy because the process lifecycle outlives this activity.
        lifecycle.doOnDestroy {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
        }
    }

    /**
     * Waits for a config whose disableSubscriptionOffer is non-null, asking for a refresh first if
     * the current one lacks it. It then logs and fetches the offer once. Only the presence of the
     * value is checked here, not the value itself.
     */
    suspend fun checkSubscriptionOffer() {
        if (userContext.userConfigState.value.disableSubscriptionOffer == null) {
            userContext.refreshConfigs()
        }
        userContext.userConfigState
            .filter { it.disableSubscriptionOffer != null }
            .take(1)
            .collectLatest {
                Analytics2.logEvent("checkOfferHome")
                billingHelper.fetchOffer(this@HomeActivity)
            }
    }

    /**
     * Only the first call on this instance launches. The API service is built off the main thread,
     * and the first configs emission is passed to OnboardingStarter with the given onboarding
     * data.
     */
    fun startOnboarding(userOnboarding: UserOnboarding) {
        if (onboardingJob != null) return
        onboardingJob =
            lifecycleScope
                .launch {
                    val api = withContext(Dispatchers.Default) {
                        ServiceCreator(ApiService::class.java)(this)
                    }
                    api.configsFlow(true)
                        .take(1)
                        .collectLatest {
                            OnboardingStarter(this@HomeActivity, userOnboarding)(it)
                        }
                }
    }

    /**
     * Maps a stored tag to a tab id and asks the bar to select it; a false result from the bar
     * means that tab was not selected. "community" tries community first and then connect, and
     * "inbox" maps to friends. Every other tag, including null, "discover" and "personality", goes
     * through the discover branch.
     */
    fun selectTabByTag(tabManager: TabManager, tag: String?) {
        AppLogger.log(message = "Selected Home tab $tag, isNewUser = $isNewUser")
        val selected = when (tag) {
            "community" -> binding.homeBottomNavView.selectTabById(R.id.tab_community, true)
                || binding.homeBottomNavView.selectTabById(R.id.tab_irl, true)
            "friends" -> binding.homeBottomNavView.selectTabById(R.id.tab_friends, true)
            "irl" -> binding.homeBottomNavView.selectTabById(R.id.tab_irl, true)
            "chats" -> binding.homeBottomNavView.selectTabById(R.id.tab_chats_v2, true)
            "inbox" -> binding.homeBottomNavView.selectTabById(R.id.tab_friends, true)
            else -> {
                // If the bar cannot select discover, index 0 is selected directly in both the
                // manager and the bar, and that tab's view is tracked.
                if (binding.homeBottomNavView.selectTabById(R.id.tab_discover, true)) {
                    tabManager.selectIndex(tabManager.currentIndex)
                    Track.discoverTabView()
                } else {
                    tabManager.selectIndex(0)
                    binding.homeBottomNavView.selectTab(0)
                    trackTabSelected(tabManager.getCurrentTabId())
                }
                true
            }
        }
        // fall back to the first tab
        if (!selected) {
            tabManager.selectIndex(0)
            binding.homeBottomNavView.selectTab(0)
            trackTabSelected(tabManager.getCurrentTabId())
        }
    }

    /**
     * Clears the flag after super.finish, so isRunning is false once this instance starts
     * finishing.
     */
    override fun finish() {
        super.finish()
        running = false
    }

    // region Intent Extras
    fun handleIntentExtras(intent: Intent) {

        // deeplinkUrl
        intent.getParcelableExtra<Uri>("deeplinkUrl")?.let { uri ->
            Router.tryRoute(uri)
            intent.removeExtra("deeplinkUrl")
        }

        // tabId
        val tabId: Int? = intent.getIntExtra("tabId", Int.MAX_VALUE)
            .takeIf { it != Int.MAX_VALUE }
        if (tabId != null) {
            intent.removeExtra("tabId")
            // select the tab once the page is resumed
            lifecycle.doOnResume(true) {
                binding.homeBottomNavView.selectTabById(tabId)
            }
        }
    }
    // endregion

    fun trackTabSelected(tabId: Int?) {
        when (tabId) {
            R.id.tab_discover -> Track.discoverTabView()
            R.id.tab_community -> Track.communityTabView()
        }
    }

    /**
     * Shown at most once per preference storage, because the flag is written right after showing.
     * The image comes from the remote URL config and falls back to the bundled drawable; the go
     * action and the callback are empty.
     */
    fun showAddLanguagesGuide() {
        if (!AppPreferences.storage()
                .getBoolean("AddLanguagesGuide", false)
        ) {
            NewFeatureSheet.show(
                supportFragmentManager,
                FeatureInfo(
                    imageUrl = UserContext.getOrRestoreContext()
                        .userConfigState.value.urlConfig
                        ?.languagesNewFeaturedImageLink,
                    fallbackImageRes = R.drawable.ic_add_language_guide,
                    title = getString(R.string.title_guide_add_language),
                    desc = getString(R.string.msg_guide_add_language),
                    goAction = "",
                    kvKey = "AddLanguagesGuide",
                    actionText = getString(R.string.title_guide_add_language_ok)
                )
            ) {
            }

            Analytics2.logEvent("newFeatureLanguageShow")
            AppPreferences.storage()
                .putBoolean("AddLanguagesGuide", true)
        }
    }

    private var lastBackPressTime = 0L
    private val backPressInterval = 2000L

    /**
     * Enabled dispatcher callbacks handle back first. With an empty back stack, a press within
     * 2000 ms of the previous one exits through super; otherwise the hint is shown and the time is
     * kept. Presses at 10,000 and 11,500 ms uptime are 1,500 ms apart, so the second one exits.
     */
    override fun onBackPressed() {
        if (onBackPressedDispatcher.hasEnabledCallbacks()) {
            onBackPressedDispatcher.onBackPressed()
            return
        }
        if (supportFragmentManager.backStackEntryCount <= 0) {
            // the first back press only shows a hint, a second one within the interval exits
            val previous = lastBackPressTime
            lastBackPressTime = SystemClock.uptimeMillis()
            if (SystemClock.uptimeMillis() - previous > backPressInterval) {
                // If the platform toast throws, the app's own toast shows the same text.
                runCatching {
                    Toast.makeText(
                        this,
                        getString(R.string.msg_press_back_again_to_exit),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }.exceptionOrNull()?.let {
                    AppToast.newBuilder()
                        .setText(R.string.msg_press_back_again_to_exit)
                        .show()
                }
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * The content-transition feature is requested before super.onCreate, ahead of any content
     * view. The process-wide ad managers are then replaced: the old rewarded one is released and
     * its callback cleared, the old interstitial is destroyed, and new ones are bound to this
     * activity. The interstitial is remembered for onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        setExitSharedElementCallback(MaterialContainerTransformSharedElementCallback())
        window.sharedElementsUseOverlay = false
        window.allowEnterTransitionOverlap = false
        super.onCreate(savedInstanceState)
        AdManager.rewardedAdManager?.release()
        AdManager.rewardedAdManager?.setOnRewardedCallback(null)
        AdManager.interstitialAdManager?.destroyAd()
        AdManager.interstitialAdManager = InterstitialAdManager(this)
        ownInterstitialAdManager = AdManager.interstitialAdManager
        AdManager.rewardedAdManager = RewardedAdManager(this)
        AdManager.rewardedAdManager?.setOnRewardedCallback {}
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the instance that created the current ad managers releases them and clears the flag.
        if (AdManager.interstitialAdManager === ownInterstitialAdManager) {
            running = false
            AdManager.rewardedAdManager?.release()
            AdManager.interstitialAdManager?.destroyAd()
            AdManager.interstitialAdManager = null
            AdManager.rewardedAdManager = null
        }
        ownInterstitialAdManager = null
        AppLogger.log(message = "HomeActivity Destroy")
    }

    /**
     * Intent extras delivered to this existing instance are handled the same way as those at
     * setup.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntentExtras(intent)
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Reads the index written by onSaveInstanceState, defaulting to 0. It is applied only if
     * onUserReady has already created the binding.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        val selectIndex = savedInstanceState.getInt("tabIndex", 0)
        if (_binding != null) {
            binding.homeBottomNavView.selectTab(selectIndex)
            tabManager?.selectIndex(selectIndex)
        }
    }

    /**
     * The banner is loaded into the ad container on every resume once the binding exists. Deferred
     * fragment work is replayed here because transactions are allowed again.
     */
    override fun onResume() {
        super.onResume()
        _binding?.let {
            BannerAdManager
                .getInstance()
                .loadBanner(this, it.adContainer)
        }
        userSession?.refresh()
        tabManager?.removePendingFragments()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // fragment state is only saved when allowed
        if (InstanceStateConfig.shouldSaveState()) {
            super.onSaveInstanceState(outState)
        }
        // Written even when super was skipped; -1 is stored when no tab has been selected.
        outState.putInt("tabIndex", tabManager?.currentIndex ?: 0)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        hasTouched = true
        return super.onTouchEvent(event)
    }

    /**
     * Touches consumed by child views still reach dispatchTouchEvent, so both overrides mark the
     * flag.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        hasTouched = true
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Skips a fix with the same coordinates as the last one. lastLocation is set before the report
     * is launched, so a failed report is not retried for the same coordinates.
     */
    fun updateLocation(location: Location) {
        if (lastLocation?.latitude == location.latitude
            && lastLocation?.longitude == location.longitude
        ) {
            return
        }

        lastLocation = location

        lifecycleScope.launch {
            LocationReporter.report(location)
        }
    }

    override fun applyWindowInsets(
        view: View,
        windowInsets: WindowInsets,
        initialPadding: InitialPadding
    ) {
        // Any exception from the inset handling, including from super, is swallowed.
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars())
            }
            super.applyWindowInsets(view, windowInsets, initialPadding)
        }
    }

    override fun onNavBarChanged(bottomNavBarHeight: Int) {
        super.onNavBarChanged(bottomNavBarHeight)
        // Bottom padding becomes the bar height passed in; the other paddings stay as they were.
        _binding?.adContainer?.apply {
            setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                bottomNavBarHeight
            )
        }
    }

    companion object {
        /**
         * Shared by all instances, so it reflects whichever instance last set or cleared it.
         */
        private var running = false

        fun isRunning(): Boolean = running

        fun selectTabByTag(activity: HomeActivity, tabManager: TabManager, tag: String?) = activity.selectTabByTag(tabManager, tag)
    }

    /**
     * Collects the language code of each locale in the adjusted default list, in order and with
     * duplicates kept; en-US and en-GB give ["en", "en"]. The list is uploaded only when
     * non-empty, while the timestamp is stored either way. If the upload throws out of
     * withRepository, the timestamp line is not reached.
     */
    object LocaleReporter {
        suspend fun report(userId: String) {
            val list = ArrayList<String>()
            val adjustedDefault = LocaleListCompat.getAdjustedDefault()
            for (i in (0 until adjustedDefault.size())) {
                adjustedDefault[i]?.let { locale ->
                    list.add(locale.language ?: return@let)
                }
            }
            val localeList = list.toList()
            if (localeList.isNotEmpty()) {
                RepositoryExecutor.withRepository(UserRepository::class.java) {
                    updateLocaleLanguages(userId, localeList)
                }
            }
            AppPreferences.putLong(UserContext.userScopedKey("reportLocale"), System.currentTimeMillis())
        }

        private suspend fun UserRepository.updateLocaleLanguages(userId: String, list: List<String>) {
            updateLocale(userId, LocaleLanguages(list))
        }
    }

    object FcmTokenRetry {
        /**
         * Treats a thrown fetch the same as an empty token. The wait grows by 5 s per failed try
         * and is capped at 60 s: 5 s, then 10 s, and so on, until the twelfth and later tries all
         * wait 60 s. On success it uploads on IO and returns; an exception from the upload leaves
         * this function.
         */
        suspend fun CoroutineScope.retryFetchToken(userId: String) {
            var count = 0
            while (isActive) {
                val token = try {
                    PDBFirebaseMessagingService.fetchToken()
                } catch (t: Throwable) {
                    null
                }
                if (token.isNullOrEmpty()) {
                    count += 1
                    val interval = count * 5000L
                    delay(interval.coerceAtMost(60 * 1000L))
                } else {
                    withContext(Dispatchers.IO) {
                        sendFcmToken(userId, token)
                    }
                    return
                }
            }
        }

        /**
         * Any server message is logged. When shouldIgnore returns true for the result's error, the
         * token is not marked as uploaded; otherwise the service is told the upload for this user
         * finished.
         */
        suspend fun sendFcmToken(userId: String, fcmToken: String) {
            val userFCMToken = UserFCMToken(userId, fcmToken)
            val api = ApiProvider.retrofit().create(FcmTokenApi::class.java)
            val noDataResult: NoDataResult = api.uploadToken(token = userFCMToken)
            noDataResult.message?.let {
                Logger3.error(message = "FCMToken message = $it")
            }
            if (noDataResult.error.shouldIgnore(showToast = false)) {
                return
            }
            PDBFirebaseMessagingService.onTokenUploaded(userId)
        }
    }

    /**
     * Sums the Chats and Friends badges from the user's status tree and shows the total on the
     * chat_bottom_nav item, formatted in red.
     */
    class ApplyBottomNavSelection(private val activity: HomeActivity) : Function1<BadgeTree, Unit> {
        override fun invoke(tree: BadgeTree) {
            activity._binding?.homeBottomNavView?.let { bottomNavigationView ->
                val badges = activity.userContext.getStatusTree().sumBadges("Chats", "Friends")
                bottomNavigationView.showBadge(R.id.chat_bottom_nav, ColorUtils2.formatBadge(badges, isRed = true))
            }
        }
    }

    /**
     * True for the Friends or Chats node itself, or for any node whose direct parent is Friends; a
     * node keyed "Requests" under Friends matches. A null node gives false.
     */
    object FriendsChatsFilter : Function1<BadgeNode?, Boolean> {
        override fun invoke(node: BadgeNode?): Boolean {
            val parent = node?.parent?.key
            return parent == "Friends" || node?.key == "Friends" || node?.key == "Chats"
        }
    }

    object SetCanaryFlag {
        /**
         * Passes the flag on to the remote config fetch.
         */
        suspend fun setCanaryFlag(isCanary: Boolean) {
            RemoteConfigManager.fetchConfig(isCanary)
        }
    }

    object ObserveAppUpdateConfig {
        /**
         * Feeds the user config stream, filtered down to app update configs, to the collector,
         * which stores each one in UpdateConfigHolder.
         */
        suspend fun observe() {
            AppUpdateConfigFlow(UserContext.getOrRestoreContext().userConfigState.asColdFlow())
                .firstWithFlow {
                    AppUpdateConfigCollector.collect(it)
                }
        }

        // Emits the app update config of each user config, skipping configs without one.
        class AppUpdateConfigFlow(private val source: Flow<UserConfigs>) : Flow<AppUpdateConfig> {
            /**
             * Each collect subscribes to the source again, so the flow is as cold as its source.
             */
            override suspend fun collect(collector: FlowCollector<AppUpdateConfig>) {
                source.collect(UserConfigFilter(collector))
            }

            private class UserConfigFilter(private val downstream: FlowCollector<AppUpdateConfig>) :
                FlowCollector<UserConfigs> {
                override suspend fun emit(value: UserConfigs) {
                    // Configs without an update section are dropped, not sent as null.
                    val config = value.appUpdateConfig ?: return
                    downstream.emit(config)
                }
            }
        }


        object AppUpdateConfigCollector {
            suspend fun collect(config: AppUpdateConfig) {
                UpdateConfigHolder.update(config)
            }
        }
    }

    object OnboardingCheck {
        /**
         * Two stages: the flags and the passed onboarding data are checked now, then the flags are
         * checked again at the next resume, since another path may have started onboarding in
         * between. On resume, the user info's own onboarding data decides, but the originally
         * passed data is the one put into the intent. Both outcomes report a RuntimeException
         * without throwing it.
         */
        suspend fun check(activity: HomeActivity, userId: String, onboarding: UserOnboarding) {
            if (!OnBoarding.isCheckInOnboardingMatch() &&
                !OnBoarding.isCheckInShown() &&
                onboarding.needOnBoarding(userId)) {
                activity.lifecycle.doOnResume(isOnce = true) {
                    if (!OnBoarding.isCheckInOnboardingMatch() && !OnBoarding.isCheckInShown()) {
                        if (!OnBoarding.getOnboardingDoneUser().contains(userId)) {
                            val userInfo: UserInfo? = UserContext.getOrRestoreContext().ensureUserInfo().value
                            val needOnboarding = userInfo?.onBoarding?.needOnBoarding(userId) == true
                            if (needOnboarding) {
                                OnBoarding.setCheckInOnboardingMatch(true)
                                val throwable = RuntimeException("Start OnboardingActivity from UserInfo $onboarding")
                                throwable.reportError()
                                safeStartActivity(activity, Intent(activity, OnboardingActivity::class.java).apply {
                                    putExtra("userOnboarding", onboarding)
                                    putExtra("tag", "fromMigrate")
                                }
                                )
                                // Returning here skips the cancel report below.
                                return@doOnResume
                            }
                        }
                        val throwable = RuntimeException("Cancel OnboardingActivity on resume check")
                        throwable.reportError()
                    }
                }
            }
        }

        // Logs the call for SafeDK and starts the activity unless the intent is null.
        @JvmStatic
        fun safeStartActivity(context: Context, intent: Intent?) {
            // The log line is written before the null check, so it appears even when nothing is
            // started.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
