/*
 * Keeps one signed-in user's session: state flows for configs, unread counts, coins, user info,
 * profile progress and the premium banner, filled by loaders launched in this context's own
 * coroutine scope and read by screens. The companion holds the single current context. switchUser
 * destroys the previous one, builds the new one (its init restores the access token, connects the
 * WebSocket and starts the count, fortune and coin loads), starts token refresh on app activation,
 * notifies listeners and then loads user info. A BadgeTree gathers badge counts under UserCoin,
 * Friends and Chats. Attachments are one per class and share this context's lifecycle, which ends
 * with the scope in destroy.
 */
package pdb.app.common

import android.os.Bundle
import androidx.collection.ArrayMap
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.tencent.mmkv.MMKV
import io.getstream.chat.android.state.extensions.globalState
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.router.Router
import pdb.app.network.RefreshTokenResult
import pdb.app.network.UserConfigs
import pdb.app.network.ws.WebSocketClient
import pdb.app.repo.coin.CoinsCheckInData
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.subconscious.FortuneData
import pdb.app.repo.user.EditProfileProgressData
import pdb.app.repo.user.PremiumBannerData
import pdb.app.repo.user.UserInfo
import retrofit2.HttpException
import unnamed.AdManager
import unnamed.ApiError
import unnamed.ApiProvider
import unnamed.AppPreferences
import unnamed.AuthApi
import unnamed.BadgeStore
import unnamed.CoinBalance
import unnamed.CoinRepository
import unnamed.ConfigRepository
import unnamed.ContextAttachment
import unnamed.DateFormatter
import unnamed.ReactionSubmitQueue
import unnamed.TaskSendQueue
import unnamed.FeatureFlags
import unnamed.FortuneApi
import unnamed.ImManager
import unnamed.Logger
import pdb.app.common.PrefKeys
import unnamed.PremiumApi
import unnamed.ProfileApi
import unnamed.ProfileRepository
import unnamed.SessionTimer
import unnamed.SocialApi
import unnamed.BadgeNode
import unnamed.BadgeTree
import unnamed.UnreadCounts
import unnamed.UserSession
import unnamed.appActiveState
import unnamed.appContext
import unnamed.asSafeFlow
import unnamed.callApi
import unnamed.coroutineExceptionHandler
import unnamed.ifEmptyGet
import unnamed.isAdFreeUser
import unnamed.launchSafely
import unnamed.reportDebug
import unnamed.toInt
import unnamed.trackEvent

/**
 * User context that holds all the user-specific data and state
 */
class UserContext private constructor(@get:JvmName("userIdValue") val userId: String) : CoroutineScope, LifecycleOwner {

    /**
     * Lifecycle handed to attachments: moved to CREATED in init and to DESTROYED in destroy, just
     * before the scope is cancelled.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    private val mmkv: MMKV by lazy {
        // Opened lazily, on first read, as an encrypted single-process MMKV file whose id carries
        // this user's id, so each user gets a separate store.
        MMKV.mmkvWithID("pdb_${getUserId()}", MMKV.SINGLE_PROCESS_MODE, "MMKV_CRYPT_KEY_PLACEHOLDER")
    }

    /**
     * SupervisorJob keeps one failing child from cancelling its siblings. destroy cancels this
     * context, which stops every coroutine launched here, including the unread, auth and load
     * collections.
     */
    override val coroutineContext: CoroutineContext =
        CoroutineName("UserContext") + SupervisorJob() + Dispatchers.Main.immediate + coroutineExceptionHandler()

    /**
     * Holds default UserConfigs until refreshConfigs loads real ones; also replaced wholesale by
     * updateUserConfigState.
     */
    private val userConfig = MutableStateFlow(UserConfigs())

    val userConfigState: StateFlow<UserConfigs> = userConfig

    private val unreadCountsState = MutableStateFlow(UnreadCounts(0))

    val unreadCounts: StateFlow<UnreadCounts> = unreadCountsState

    /**
     * Set on the first unreadCounter call and never cleared, so the collection starts at most once
     * per context.
     */
    private var unreadJob: Job? = null

    /** The unread count of the user's chats; from the first call on it follows the chat client's total. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun unreadCounter(): StateFlow<UnreadCounts> {
        if (unreadJob == null) {
            unreadJob = launch {
                // flatMapLatest drops the old client's total and switches to the new client's
                // totalUnreadCount whenever ImManager emits a new client.
                ImManager.clientFlow.flatMapLatest { it.globalState.totalUnreadCount }
                    .collect { unreadCountsState.value = UnreadCounts(it) }
            }
        }
        return unreadCounts
    }

    /**
     * Null until loadPremiumBanner stores its first result; a later load whose data is null sets
     * it back to null.
     */
    private val premiumBannerState = MutableStateFlow<PremiumBannerData?>(null)

    val premiumBanner: StateFlow<PremiumBannerData?> = premiumBannerState

    private val coinCheckStatus = MutableStateFlow(CoinsCheckInData(false, emptyList()))

    val coinsStatus: StateFlow<CoinsCheckInData> = coinCheckStatus

    /** The user's coin balance, as CoinBalanceLoader last read it. */
    val coinBalanceState = MutableStateFlow(CoinBalance(0))

    /** Reactions picked on a profile and left unsent; each is sent in this context. */
    val reactionSubmitQueue = ReactionSubmitQueue(this)

    /**
     * Badge hierarchy of three roots with two children each, all starting at 0. A child names its
     * parent, so each parent is added before its children. setBadge calls elsewhere in this class
     * address the leaves by name (UserCoinCheckIn, UserPackInvite, visitor, subconscious).
     */
    private val statusTree: BadgeTree = BadgeTree().also {
        it.addNode(null, BadgeNode("UserCoin", 0))
        it.addNode("UserCoin", BadgeNode("UserCoinCheckIn", 0))
        it.addNode("UserCoin", BadgeNode("UserPackInvite", 0))
        it.addNode(null, BadgeNode("Friends", 0))
        it.addNode("Friends", BadgeNode("received", 0))
        it.addNode("Friends", BadgeNode("sent", 0))
        it.addNode(null, BadgeNode("Chats", 0))
        it.addNode("Chats", BadgeNode("visitor", 0))
        it.addNode("Chats", BadgeNode("subconscious", 0))
    }

    /**
     * WebSocketClient implementation for user-specific WebSocket messages
     */
    @get:JvmName("webSocketClient")
    private val webSocket: WebSocketClient by lazy {
        WebSocketClient().apply {
            // The handler gets this context, so incoming messages act on this user's state; the
            // client itself is first created by the connect() call in init.
            messageCallback = WebSocketMessageHandler(this@UserContext)
        }
    }

    /**
     * Keyed by class, so each class is held at most once per context.
     */
    private val attachments = ArrayMap<Class<*>, ContextAttachment>()

    /**
     * Null until the first load, unless switchUser has seeded a stub built from the id and name.
     */
    private val userInfo = MutableStateFlow<UserInfo?>(null)

    /**
     * Starts at 100; internal so code elsewhere in the module can write it.
     */
    internal val progressState = MutableStateFlow(EditProfileProgressData(100))

    val completenessState: StateFlow<EditProfileProgressData> = progressState

    val tracker: TaskSendQueue by lazy {
        TaskSendQueue(this)
    }

    @get:JvmName("sessionTimerValue")
    private val sessionTimer: SessionTimer by lazy {
        // Built lazily for this user; destroy stops it.
        SessionTimer(this, getUserId())
    }

    /**
     * Stored and handed back as is; nothing in this class invokes it.
     */
    private var refreshAction: ((Any?, Any?) -> Any?)? = null

    private var premiumBannerJob: Job? = null

    /**
     * Set while refreshTokenFlow runs and cleared on every way out of it; observeAuthState reads
     * it to keep refreshes from overlapping.
     */
    private var isRefreshing: Boolean = false

    /**
     * Wall-clock milliseconds of the last successful token refresh; 0 until one succeeds.
     */
    private var lastRefreshTime: Long = 0

    /**
     * Holds a count of token refreshes skipped in a row (0 to 5), not a time; it is reset to 0
     * whenever a network refresh is made.
     */
    private var lastSyncTime: Long = 0

    fun getLastRefreshTime(): Long = lastRefreshTime

    fun getLastSyncTime(): Long = lastSyncTime

    /**
     * Handles of the latest user-info and coin-balance loads, cancelled before a new load starts.
     */
    private var userInfoJob: Job? = null
    private var coinBalanceJob: Job? = null

    init {
        Firebase.crashlytics.setUserId(userId)
        // restore access token if has
        ApiProvider.accessToken = AppPreferences.getString("access_token")
        // The lifecycle reaches CREATED before any attachment can be attached, and the loads below
        // start only after the access token has been restored.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fetchCounts()
        launchSafely {
            loadFortuneStatus()
        }
        // Connecting here is also what creates the lazy client.
        webSocket.connect()
        // The mute setting is stored per user id and defaults to muted when nothing is stored.
        IRLTrack.setVolumeMuted(AppPreferences.getBoolean("IRLVolumeMuted$userId", true))
        refreshCoinsState()
    }

    fun getUserId(): String = userId

    /** This context as a screen's session: its user, and a refresh of that user's data. */
    fun session(): UserSession = object : UserSession {
        // Each call builds a new object; its refresh is refreshUserData without force.
        override val userId: String = this@UserContext.userId
        override fun refresh() = refreshUserData()
    }

    fun getRefreshAction(): ((Any?, Any?) -> Any?)? = refreshAction

    fun setRefreshAction(action: ((Any?, Any?) -> Any?)?) {
        refreshAction = action
    }

    /**
     * Refresh user configs from data source
     */
    fun refreshConfigs(errorToast: Boolean = false) {
        launch {
            withContext(Dispatchers.IO) {
                // Runs on IO; a null result keeps the previous configs, and errorToast is only
                // passed through to the repository.
                val configs = ConfigRepository.load(getUserId(), errorToast)
                if (configs != null) {
                    userConfig.value = configs
                }
            }
        }
    }

    fun refreshCoinsState(errorToast: Boolean = false) {
        // Only the latest load may write the balance, as with userInfo: an earlier one can be answered last.
        coinBalanceJob?.cancel()
        coinBalanceJob = launch { CoinBalanceLoader(this@UserContext, errorToast)() }
        // The check-in and pack loads run in parallel on IO. The check-in state is stored as soon
        // as it has data, but both badges are set only when the packs also have data.
        launch {
            val checkIn = async(Dispatchers.IO) { CoinRepository.checkInData(errorToast) }
            val packs = async(Dispatchers.IO) { CoinRepository.appendPacks(errorToast) }
            val data = checkIn.await().data ?: return@launch
            coinCheckStatus.value = data
            val packData = packs.await().data ?: return@launch
            // Check-in badge is 1 only when check-in is available and some result is "ready";
            // available=false gives 0 whatever the results.
            statusTree.setBadge(
                "UserCoinCheckIn",
                (data.available && data.results.any { it.status == "ready" }).toInt()
            )
            val invitePack = packData.results.firstOrNull { it.type == "inviteFriends" }
            // Invite badge: max=min=3 gives 1, max=3 with min=1 gives 0, and a null max gives 0,
            // because the null falls back to 0, which is not above 0.
            statusTree.setBadge(
                "UserPackInvite",
                (invitePack != null && invitePack.max == invitePack.min && (invitePack.max ?: 0) > 0).toInt()
            )
        }
    }

    /**
     * force goes to loadUserInfo as ignoreCache, skipping the cached copy.
     */
    fun refreshUserData(force: Boolean = false) {
        launch {
            loadUserInfo(force)
        }
    }

    fun setEnabledState(enable: Boolean) {
        launch {
            withContext(Dispatchers.IO) {
                // The server call runs on IO; the local config is updated only after it returns
                // without throwing.
                ConfigRepository.setEnabled(getUserId(), enable)
            }
            updateUserConfigState(IrlSettingsUpdater(enable))
        }.invokeOnCompletion { cause ->
            if (cause != null) {
                // invokeOnCompletion also gets a cause on cancellation, so a cancelled update is
                // logged as well.
                Logger.printStack("UserContext", cause)
            }
        }
    }

    fun updateUserConfigState(action: (UserConfigs) -> UserConfigs) {
        // Stores the action's result on the current value; a later refreshConfigs overwrites it
        // with loaded configs.
        userConfig.value = action(userConfig.value)
    }

    fun getStatusTree(): BadgeTree = statusTree

    /**
     * Builds a new BadgeStore on every call.
     */
    fun badgeStore(): BadgeStore = BadgeStore(this)

    fun <T : ContextAttachment> getAttachment(clazz: Class<T>): T? {
        // Looks up the exact class; it creates nothing and returns null when none is attached.
        @Suppress("UNCHECKED_CAST")
        return attachments[clazz] as? T
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : ContextAttachment> requireAttachment(clazz: Class<T>): T {
        if (attachments[clazz] as T? == null) {
            // Created through the no-arg constructor and stored directly, without onAttach, unlike
            // attach; newInstance throws when the class has no accessible no-arg constructor.
            attachments[clazz] = clazz.newInstance()
        }
        return attachments[clazz] as T
    }

    /** The attachment of [clazz]; on first use one is made (no-arg constructor) and attached, so it gets onAttach. */
    fun <T : ContextAttachment> getAttachmentOrCreate(clazz: Class<T>): T =
        getAttachment(clazz) ?: clazz.newInstance().also { attach(it) }

    fun <T : ContextAttachment> attach(attachment: T) {
        // The key is the runtime class, so a subclass instance is found only through its own
        // class, not through a supertype passed to getAttachment.
        val clazz = attachment::class.java
        if (attachments.containsKey(clazz)) {
            // The first attachment of a class stays; a later one of the same class is dropped and
            // gets no onAttach.
            return
        }
        attachments[clazz] = attachment
        attachment.onAttach(lifecycle)
    }

    /** The user info as a flow, loading it first when it is not there yet. */
    fun ensureUserInfoState(): StateFlow<UserInfo?> = ensureUserInfo()

    /**
     * Same as ensureUserInfo.
     */
    fun userInfoFlow(): StateFlow<UserInfo?> = ensureUserInfo()

    fun ensureUserInfo(): StateFlow<UserInfo?> {
        // The load is only launched, so the returned value may still be null; callers that need
        // the data collect the flow. Each call made while the value is null cancels and restarts
        // the pending load.
        if (userInfo.value == null) {
            // 用户数据为空，先触发下刷新
            loadUserInfo()
        }
        return userInfo
    }

    fun isModerator(): Boolean {
        // False until user info has loaded, then true when any role badge has type "mod".
        return ensureUserInfo()
            .value
            ?.roleBadges()
            ?.any { it.type == "mod" } == true
    }

    fun isPro(): Boolean {
        // False until user info has loaded.
        return ensureUserInfo().value?.isProUser() == true
    }

    private fun loadUserInfo(ignoreCache: Boolean = false) {
        // Only the latest load may write userInfo. A cached copy is emitted first, unless
        // ignoreCache is set, and then the network result (FetchUserInfoCoroutine). Errors are
        // logged and end the flow.
        userInfoJob?.cancel()
        // The cache key carries the user id, so each user's cached info is kept apart.
        userInfoJob = launch {
            val cacheKey = "user_info_${getUserId()}"
            flow<UserInfo> {
                fetchUserInfo(ignoreCache, cacheKey, this@UserContext)
            }.catch { e ->
                Logger.printStack("UserContext", e)
            }.asSafeFlow()
                .collect { info ->
                    if (info != null) {
                        userInfo.value = info
                        // Each emitted info is stored and then applied, so a cached copy sets ads,
                        // analytics and badges before the network copy arrives.
                        applyUserInfo(info)
                    }
                }
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun observeAuthState() {
        launch {
            // Started once per context by switchUser. Only activations seen while no refresh runs
            // pass the filter; the comparator treats an emission as a repeat only while a refresh
            // is running, and flatMapLatest cancels a running refresh when a newer activation
            // arrives. collect() only drives the flow, and the emitted tokens are discarded.
            appActiveState()
                .filter { active -> active && !isRefreshing }
                .distinctUntilChanged { _, _ -> isRefreshing }
                .flatMapLatest { refreshTokenFlow() }
                .collect()
        }
    }

    private fun refreshTokenFlow(): Flow<String?> = flow {
        var success = false
        try {
            isRefreshing = true
            val refreshToken = AppPreferences.getString("refresh_token")
            // No refresh token: with a stored user id this counts as invalid and ends in the catch
            // below, which logs out; with no user id there is nothing to refresh.
            if (refreshToken == null) {
                if (!AppPreferences.getString("user_id").isNullOrEmpty()) {
                    throw InvalidRefreshTokenException()
                }
                isRefreshing = false
                Logger.e(msg = "No refresh token and no user id")
                return@flow
            }
            Logger.e(
                msg = "RefreshToken expiredAt " + DateFormatter.format(AppPreferences.getLong("expired_at")) +
                    "  CoroutineScope = " + this@UserContext.isActive
            )
            Logger.e(
                msg = "Before RefreshToken expiredAt " + DateFormatter.format(AppPreferences.getLong("expired_at"))
            )
            // While the stored expiry is still ahead, up to five refreshes in a row are skipped
            // (counted in lastSyncTime); then one is made, with the refresh token as its bearer.
            val result: RefreshTokenResult? = if (lastSyncTime < 5 && AppPreferences.getLong("expired_at") > System.currentTimeMillis()) {
                // With the expiry still ahead, activations 1 to 5 are skipped, the 6th refreshes
                // and resets the count; once past the expiry every activation refreshes.
                lastSyncTime++
                null
            } else withContext(Dispatchers.IO) {
                lastSyncTime = 0
                ApiProvider.retrofit.create(AuthApi::class.java).refreshToken("Bearer $refreshToken")
            }
            // A logout during the call, or a cancelled scope, stops here before any token is
            // stored.
            if (AppPreferences.getString("user_id").isNullOrEmpty() || !this@UserContext.isActive) {
                isRefreshing = false
                Logger.report(
                    error = RuntimeException(
                        "Refresh token finish but no user id, CoroutineScope = " + this@UserContext.isActive
                    )
                )
                return@flow
            }
            // A skipped refresh also arrives here with a null result, so skips emit null and are
            // not logged as errors elsewhere.
            if (result == null) {
                Logger.e(msg = "Refresh token failed with null result")
                isRefreshing = false
                emit(null)
                return@flow
            }
            Logger.e(msg = "RefreshToken expiredAt " + DateFormatter.format(result.data.expireAt))
            lastRefreshTime = System.currentTimeMillis()
            // The new tokens are stored and installed in ApiProvider, so later calls carry the new
            // access token and the next expiry check uses expireAt.
            AppPreferences.putString("access_token", result.data.accessToken)
            AppPreferences.putString("refresh_token", result.data.refreshToken)
            AppPreferences.putLong("expired_at", result.data.expireAt)
            ApiProvider.accessToken = result.data.accessToken
            success = true
        } catch (e: Throwable) {
            // Every failure except a missing refresh token is logged to analytics with its
            // message.
            if (e !is InvalidRefreshTokenException) {
                Firebase.analytics.logEvent("auth_refresh_exception", Bundle().apply {
                    putString("exception", e.message)
                })
            }
            // && binds tighter than ||, so this matches an HTTP 401 or a missing token; logout
            // destroys this context before routing to login.
            if (e is HttpException && e.code() == 401 || e is InvalidRefreshTokenException) {
                logout()
                trackEvent("restLoginByAuth")
                Router.toLogin()
            } else if (e is ApiError) {
                clearLoginData()
                Logger.e(msg = "Refresh token failed with ApiError: $e")
                trackEvent("restLoginByAuth")
                Router.toLogin()
                isRefreshing = false
                emit(null)
            }
            Logger.printStack("UserContext", e)
        } finally {
            Logger.i("UserContext", "finish refresh token $success")
            isRefreshing = false
            // Clears the flag whatever the outcome and emits the access token as it now stands.
            emit(ApiProvider.accessToken)
        }
    }

    fun fetchCounts(ignoreCache: Boolean = false) {
        // The three results are not stored here; collect() only drives the sources.
        // distinctUntilChanged drops a result equal to the last one, such as a network copy
        // matching the cached copy.
        launchSafely {
            // Each source catches its own errors, so one failing source does not stop the others.
            // Social stats without data are dropped.
            merge(
                ProfileRepository.loadSummary(getUserId(), ignoreCache)
                    .onEach { Logger.i("UserContext", "summary loaded") }
                    .distinctUntilChanged()
                    .catch { e -> Logger.printStack("UserContext", e) },
                ApiProvider.retrofit.create(ProfileApi::class.java).loadStats(getUserId(), ignoreCache)
                    .onEach { Logger.i("UserContext", "stats loaded") }
                    .distinctUntilChanged()
                    .catch { e -> Logger.printStack("UserContext", e) },
                ApiProvider.retrofit.create(SocialApi::class.java).loadSocialStats(getUserId(), ignoreCache)
                    .onEach { Logger.i("UserContext", "social stats loaded") }
                    .distinctUntilChanged()
                    .filter { result -> result.data != null }
                    .catch { e -> Logger.printStack("UserContext", e) }
            ).collect()
        }
    }

    fun loadPremiumBanner() {
        // Only one load runs at a time; calls made while it is active are ignored.
        if (premiumBannerJob?.isActive == true) {
            return
        }
        premiumBannerJob = launch {
            val data = flow {
                emit(callApi(PremiumApi::class.java) { bannerData(getUserId()) })
            }.onEach {
                Logger.i("UserContext", "premium banner loaded")
            }.first().data
            // The first load stores the banner as loaded. Later loads keep the earlier priceADay
            // and take the other fields from the new data; null data clears the banner.
            if (premiumBannerState.value == null) {
                premiumBannerState.value = data
            } else {
                premiumBannerState.update { data?.copy(priceADay = it?.priceADay) }
            }
        }
    }

    fun loadFortuneStatus() {
        launch {
            val data = callApi(FortuneApi::class.java) { status() }.data ?: return@launch
            // The badge shows when the user has not asked yet, or when the fortune is resolved and
            // unread: asked=true with resolved=true and read=false gives 1, and asked=true with no
            // fortune gives 0. Null data leaves the badge as it was.
            val showBadge = !data.asked ||
                (data.fortune != null && data.fortune?.resolved == true && data.fortune?.read == false)
            statusTree.setBadge("subconscious", showBadge.toInt())
        }
    }

    fun updateUserInfo(action: (UserInfo) -> UserInfo) {
        val value = userInfo.value
        // A null value stays null, and the action is not run.
        userInfo.value = if (value != null) action(value) else null
        launch {
            val cacheKey = "user_info_${getUserId()}"
            // Stores what is current when this runs; if the info is still null, ensureUserInfo
            // starts a load and nothing is cached.
            val info = ensureUserInfo().value ?: return@launch
            Cache.storeToCache(info, Cache.Type.RESPONSE, cacheKey)
        }
    }

    fun setUserInfo(userInfo: UserInfo, cache: Boolean = false) {
        // Only info for the loaded user is accepted; with nothing loaded the ids differ, so the
        // info is reported and dropped, and ensureUserInfo starts a load.
        if (userInfo.id != ensureUserInfo().value?.id) {
            reportDebug("user not pair new[${userInfo.id}] current[${ensureUserInfo().value?.id}]")
            return
        }
        // 强制刷新下UserInfo数据状态
        this.userInfo.value = null
        this.userInfo.value = userInfo
        // Only with cache set are ads, analytics and badges applied and the copy stored under the
        // user's cache key.
        if (cache) {
            applyUserInfo(userInfo)
            launch {
                Cache.storeToCache(userInfo, Cache.Type.RESPONSE, "user_info_${getUserId()}")
            }
        }
    }

    private fun applyUserInfo(info: UserInfo) {
        // 172800000 ms is 48 hours, so feature flags are loaded and enabled only for users who
        // joined more than two days ago.
        if (System.currentTimeMillis() - info.dateJoined > 172800000L) {
            FeatureFlags.load()
            FeatureFlags.settings().setEnabled(true)
        }
        val testMode = AdManager.isTestMode()
        // Ads are off for pro or ad-free users, except in test mode, where they stay on: a pro
        // user outside test mode gets none.
        val adFree = testMode.not() && (info.isProUser() || isAdFreeUser(info.id))
        AdManager.setAdsEnabled(!adFree)
        // The pro state is cached per user, so initializeIsVip and getCachedProState can decide
        // before the next load.
        saveProState(userId, info.isProUser())
        statusTree.setBadge("visitor", info.visitStatus?.unread ?: 0)
        // Missing values are sent as "none", -1 or 0, so every property gets a value.
        Firebase.analytics.setUserProperty("pdb_gender", info.genderStatus()?.gender ?: "none")
        Firebase.analytics.setUserProperty("pdb_age", (info.age() ?: -1).toString())
        Firebase.analytics.setUserProperty("willing_lvl", (info.willingLvl ?: -1).toString())
        Firebase.analytics.setUserProperty("is_pro", info.isProUser().toInt().toString())
        Firebase.analytics.setUserProperty("is_new_user", (info.isNewUser == true).toInt().toString())
        Firebase.analytics.setUserProperty("personality_title", (info.personalityTitleLevel ?: 0).toString())
    }

    fun getUsername(): String {
        // Empty until user info has loaded.
        return ensureUserInfo().value?.username() ?: ""
    }

    /** Whether the user lets AI friends reply for them (the settings switch). */
    val isAIFriendAgree: Boolean get() = ensureUserInfo().value?.enableAIReply == true

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    fun logout() {
        // Order: socket closed, context destroyed (scope cancelled and current cleared), then
        // stored credentials removed, so getOrRestoreContext cannot bring this user back.
        webSocket.destroy()
        destroy()
        clearLoginData()
    }

    private fun destroy() {
        sessionTimer.stop()
        // DESTROYED is sent before the scope is cancelled, so attachments see the lifecycle end
        // while the context is still set.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        coroutineContext.cancel(CancellationException("UserContext[$userId] had been destroyed"))
        // With current cleared, getOrRestoreContext rebuilds a context from the stored user id
        // unless the credentials were removed too.
        currentContext = null
    }

    fun getWebSocket(): WebSocketClient = webSocket

    fun getSessionTimer(): SessionTimer = sessionTimer

    interface ContextListener {
        /**
         * Called for each context that switchUser makes current, and at once on registration when
         * a context already exists.
         */
        fun onContextReady(context: UserContext)
    }

    class InvalidRefreshTokenException : RuntimeException("Not have a valid refresh token")

    companion object {
        /**
         * The single current context; switchUser replaces it and destroy clears it.
         */
        private var currentContext: UserContext? = null
        private var fakeLogout: Boolean = false
        private val callbacks = ArrayList<ContextListener>()

        fun getCurrent(): UserContext? = currentContext

        fun currentUser(): UserContext? = currentContext

        /** The signed-in user's context under the other names callers use for [current]. */
        fun getInstance(): UserContext = current()

        fun get(): UserContext = current()

        fun instance(): UserContext = current()

        fun currentUserId(): String = getCurrentUserId()

        fun isMe(userId: String?): Boolean = isCurrentUser(userId)

        fun checkLogin(userId: String?): Boolean = isCurrentUser(userId)

        fun isPremium(): Boolean = isCurrentProUser()

        fun scopedKey(baseKey: String): String = userScopedKey(baseKey)

        fun userKey(baseKey: String): String = userScopedKey(baseKey)

        /** A visitor ("Wanderer") account, as marked at sign-in by [isWandererUser]. */
        fun isVisitor(userId: String): Boolean = AppPreferences.getMmkv().decodeBool("isWandererUser$userId", false)

        /** A user the current one has blocked in this run (BlockedUserEvent keeps their ids). */
        fun isEnemy(userId: String?): Boolean = userId != null && userId in unnamed.BlockedUserEvent.getUids()

        /** Until the user info loads, the pro state cached last time decides whether ads show. */
        fun initializeIsVip() {
            // Null only when no user id is given or stored; in test mode ads stay on, and
            // otherwise they stay on unless the cached state says pro.
            val cachedPro = getCachedProState(null) ?: return
            AdManager.setAdsEnabled(AdManager.isTestMode() || !cachedPro)
        }

        /** The signed-in user's context, restored from the stored user when needed. */
        fun current(): UserContext = getOrRestoreContext()

        fun addCallback(callback: ContextListener) {
            // A listener is added once but is told about an existing context on every call.
            if (callbacks.contains(callback).not()) {
                callbacks.add(callback)
            }
            currentContext?.let { context -> callback.onContextReady(context) }
        }

        private fun saveProState(userId: String, isPro: Boolean) {
            // Stored in MMKV per user id; read back by getCachedProState.
            AppPreferences.getMmkv().encode("cacheProState_$userId", isPro)
        }

        fun switchUser(userId: String, userName: String? = null) {
            // An empty id is rejected, and switching to the current user does nothing.
            if (userId.isEmpty()) {
                throw RuntimeException("invalid empty userid")
            }
            if (userId == currentContext?.getUserId()) {
                return
            }
            // The old context is torn down without clearing credentials; its scope and socket end.
            currentContext?.getWebSocket()?.destroy()
            currentContext?.destroy()
            Logger.i("UserContext", "create UserContext -> $userId")
            val userContext = UserContext(userId)
            // The stub gives an id and name at once, and, being non-null, keeps ensureUserInfo
            // from starting a load before the one launched below.
            userContext.userInfo.value = UserInfo.create(userId, userName)
            Firebase.analytics.setUserId(userId)
            Firebase.analytics.setUserProperty(
                "notification_status",
                if (NotificationManagerCompat.from(appContext()).areNotificationsEnabled()) "on" else "off"
            )
            // Auth observation starts before listeners are called, and user info loads only after
            // they have run.
            userContext.observeAuthState()
            currentContext = userContext
            incrementAppOpenCount(true)
            for (callback in callbacks) {
                callback.onContextReady(currentContext!!)
            }
            ApiProvider.accessToken = AppPreferences.getString("access_token")
            currentContext!!.loadUserInfo()
            // Keeps the first stored join time; the current time is written only when none is
            // stored.
            AppPreferences.putLong(
                PrefKeys.scoped("joinInTime"),
                AppPreferences.getLong(PrefKeys.scoped("joinInTime"), System.currentTimeMillis())
            )
        }

        fun removeCallback(callback: ContextListener) {
            callbacks.remove(callback)
        }

        fun getOrRestoreContext(): UserContext {
            if (currentContext == null) {
                // Rebuilds the context from the stored user id and name; with none stored,
                // currentContext stays null and the !! below throws NullPointerException, so
                // callers need a signed-in or stored user.
                if (!AppPreferences.getString("user_id").isNullOrEmpty()) {
                    Firebase.crashlytics.log("reinit userContext")
                    val userId = requireNotNull(AppPreferences.getString("user_id"))
                    switchUser(userId, AppPreferences.getString("user_name"))
                }
            }
            return currentContext!!
        }

        fun getCoverUrl(): String? {
            // Null with no context or before user info loads.
            return currentContext?.userInfo?.value?.coverUrl()
        }

        fun getCurrentUserId(): String = currentContext?.getUserId() ?: ""

        fun getCurrentUsername(): String = currentContext?.getUsername() ?: ""

        /**
         * False under a fake logout; otherwise true with a live context or with both a stored
         * token and a stored user id.
         */
        fun isLoggedIn(): Boolean = !isFakeLogout && (currentContext != null || hasStoredCredentials())

        val isFakeLogout: Boolean
            get() {
                // Uses the current context's id, else the stored one; the flag is stored per user
                // id.
                val userId = getCurrentUserId().ifEmptyGet { AppPreferences.getString("user_id").orEmpty() }
                return AppPreferences.getBoolean("isFakeLogout$userId", false)
            }

        fun hasStoredCredentials(): Boolean {
            val token = AppPreferences.getString("access_token")
            val userId = AppPreferences.getString("user_id")
            return !token.isNullOrEmpty() && !userId.isNullOrEmpty()
        }

        fun isCurrentUser(userId: String?): Boolean {
            // A null or empty id never matches.
            return !userId.isNullOrEmpty() && userId == currentContext?.getUserId()
        }

        fun isCurrentProUser(): Boolean {
            // Until a username has loaded, the cached pro state decides; ensureUserInfo may also
            // start a load.
            val userDataEmpty = currentContext?.ensureUserInfo()?.value?.username.isNullOrEmpty()
            return if (userDataEmpty) {
                getCachedProState(currentContext?.getUserId()) ?: false
            } else {
                currentContext?.isPro() ?: false
            }
        }

        fun getCachedProState(userId: String?): Boolean? {
            // Returns null only when no id is given or stored; a stored id with no entry yields
            // false.
            val uid = userId ?: AppPreferences.getMmkv().decodeString("user_id") ?: return null
            return AppPreferences.getMmkv().decodeBool("cacheProState_$uid", false)
        }

        fun incrementAppOpenCount(log: Boolean = false) {
            val curUserId = AppPreferences.getString("user_id") ?: return
            val openCountKey = "appOpenCount$curUserId"
            // Counting starts only with log set: a count of 0 stays 0 without log and becomes 1
            // with it, while a count of 3 becomes 4 either way.
            if (AppPreferences.getLong(openCountKey, 0L) <= 0L) {
                if (log) {
                    AppPreferences.putLong(openCountKey, 1L)
                }
            } else {
                AppPreferences.putLong(openCountKey, AppPreferences.getLong(openCountKey, 0L) + 1L)
            }
        }

        fun requestRefresh() {
            // Forces a load that skips the cached copy; does nothing without a context.
            currentContext?.loadUserInfo(true)
        }

        fun clearLoginData() {
            Logger.e(msg = "resetLogin ${AppPreferences.getString("user_id")}")
            // Removes the stored login only; the context itself is not destroyed here.
            AppPreferences.remove("user_id")
            AppPreferences.remove("access_token")
            AppPreferences.remove("refresh_token")
            AppPreferences.remove("expired_at")
            AppPreferences.remove("user_name")
        }

        fun setFakeLogout(logout: Boolean) {
            fakeLogout = logout
            // The flag is stored per current user id and read back through isFakeLogout.
            AppPreferences.putBoolean("isFakeLogout" + getCurrentUserId(), logout)
        }

        fun isWandererUser(uid: String, isWanderer: Boolean): Boolean =
            AppPreferences.getMmkv().encode("isWandererUser$uid", isWanderer)

        fun userScopedKey(baseKey: String): String {
            // Appends "_" and the current user id, so "theme" for user 42 becomes "theme_42".
            return baseKey + "_" + getCurrentUserId()
        }
    }
}
