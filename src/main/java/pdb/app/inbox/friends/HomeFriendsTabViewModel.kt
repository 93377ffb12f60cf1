/*
 * Holds the state of a friends tab: a paged visitor list, a friend banner and a count of incoming
 * chat requests. On creation it loads the banner, picks the sort order and tab for logged-in
 * users, loads the visitors and profile, ties banner visibility to the user's relationship status
 * and handles EventBus events. `fetchVisitors` keeps its paging position and the pages it has
 * loaded in fields, so each call carries on from where the last one stopped. All visitor state
 * changes go through `updateUiStateAction`, which applies a copy-transform to `uiStateData`.
 */
package pdb.app.inbox.friends

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.launch
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import pdb.app.chat.channels.ChatListItem
import pdb.app.common.UserContext
import pdb.app.common.UserViewModel
import pdb.app.im.api.FriendBanner
import pdb.app.im.api.IMAPI
import pdb.app.im.api.friendBannerFlow
import pdb.app.inbox.InboxChatsViewModel
import pdb.app.repo.user.FeelingStatus
import pdb.app.repo.user.Visitor
import unnamed.ActionEvent
import unnamed.ActionRepo
import unnamed.ApiProvider
import unnamed.ErrorHandler
import unnamed.EventBus
import unnamed.FriendBannerUpdate
import unnamed.HomeChatsTabState
import unnamed.ImManager
import unnamed.LiveDataMerge
import unnamed.LoadState
import unnamed.LoadStateHelper
import unnamed.UserApi
import unnamed.VisitorState

class HomeFriendsTabViewModel : UserViewModel() {
    /**
     * `noMore` and `nextCursor` keep the paging position between `fetchVisitors` calls. Only a
     * reset ignores them.
     */
    private var noMore: Boolean = false
    private var nextCursor: String? = null
    private val bannerData = MutableLiveData<FriendBanner?>(null)
    private val bannerVisible = MutableLiveData(true)
    /**
     * The lambda passes the banner through only when `v` is true. A false or null visibility gives
     * null even if `bannerData` holds a banner.
     */
    val bannerWatch: LiveData<FriendBanner?> =
        LiveDataMerge.combine(bannerData, bannerVisible) { banner, v ->
            if (v == true) banner else null
        }

    private val uiStateData = MutableLiveData(VisitorState(null))
    val uiState: LiveData<VisitorState> = uiStateData
    fun visitorState(): LiveData<VisitorState> = uiState
    private val actionRepo = ActionRepo(viewModelScope)
    private val friendBannerData = MutableLiveData<FriendBanner?>(null)
    val friendBanner: LiveData<FriendBanner?> = friendBannerData
    val openChatsRequest = MutableLiveData<Any?>(null)
    /**
     * Holds every visitor loaded so far, in load order. It is emptied only by a reset fetch.
     */
    private val visitors = arrayListOf<Visitor>()
    private var likes = 0
    // 排序类型：NEW 或 TOP
    private var sortType: String = "TOP"

    private val userApi by lazy {
        ApiProvider.getFactory().create(UserApi::class.java)
    }

    init {
        loadFriendBanner()
        if (UserContext.isLoggedIn()) {
            // The sort type must be set before `loadVisitorsAndProfile` below, so that the first
            // request already sends "NEW".
            sortType = "NEW"
            updateUiStateAction {
                copy(filterTabIndex = 0)
            }
        }
        loadVisitorsAndProfile()
        launch {
            userContext.ensureUserInfo().filterNotNull().map { u ->
                u.relationshipStatus?.id
            }.collectLatest {
                // The banner shows only when the user's relationship status id equals the banner
                // status. It is re-checked on each new user info.
                bannerVisible.value = (it == FeelingStatus.bannerStatus().status)
            }
        }

        launch {
            EventBus.watch { event ->
                when (event) {
                    is ActionEvent -> {
                        actionRepo.handle(event)
                    }

                    is FriendBannerUpdate -> {
                        friendBannerData.value = event.banner
                    }
                }
            }
        }
    }

    fun consumeCid(cid: String, allowConsumeCoins: Boolean = false) {
        launch {
            // Passes the fixed value "homeList" along with the caller's arguments.
            actionRepo.consume(cid, allowConsumeCoins, "homeList")
        }
    }

    fun loadVisitorsAndProfile() {
        launch {
            // Each new user info overwrites `unread`, `covers` and `isProUser` in the current
            // state. Visits whose cover URL is null are dropped from `covers`.
            userContext.ensureUserInfo().filterNotNull().collectLatest { userInfo ->
                val state = uiStateData.value
                uiStateData.value = state?.copy(
                    unread = userInfo.visitStatus?.unread,
                    covers = userInfo.visitStatus?.latestVisits?.mapNotNull { v -> v.user.coverUrl() },
                    isProUser = userInfo.isProUser()
                )
            }
        }
        launch {
            // Fetches without reset, so it continues from `nextCursor`. It does nothing once
            // `noMore` is set.
            fetchVisitors(userContext.getUserId()).collect()
        }
    }

    fun loadFriendBanner() {
        launch {
            // The API object is built on the Default dispatcher, while the collection runs back on
            // the scope's own dispatcher.
            val api = withContext(Dispatchers.Default) {
                ApiProvider.getFactory().create(IMAPI::class.java)
            }
            friendBannerFlow(api).collectLatest {
                // A null result keeps whatever banner was already shown.
                it.result?.let { banner -> bannerData.value = banner }
            }
        }
    }

    /**
     * 分页查询访客列表：在 IO 线程请求，拼好副标题后更新状态。
     */
    fun fetchVisitors(userId: String, reset: Boolean = false): Flow<VisitorState?> = flow {
        // Once a response reports no more pages, every later call without reset returns here
        // without a request, state change or emission.
        if (noMore && !reset) return@flow

        updateUiStateAction { copy(state = LoadState.LOADING) }

        val resp = withContext(Dispatchers.IO) {
            // A reset sends a null cursor so that loading starts again from the first page.
            userApi.fetchVisitors(userId, if (reset) null else nextCursor, sortType)
        }
        // Any exception thrown from this point on reaches the `catch` below, which sets ERROR and
        // emits nothing.
        ErrorHandler.checkError(resp.error, showToast = false)

        val data = resp.data
        // Both paging fields are updated before the results are processed.
        noMore = data.cursor.isNoMore

        nextCursor = data.cursor.nextCursor

        // 按当前用户的 MBTI 取出与各类型的匹配关系
        val compat = try {
            val ctx = UserContext.current()
            val relations = ctx.userConfigState.value.chatCompatibilityRelations
            val myType = ctx.ensureUserInfo().value?.mbti()?.uppercase()
            relations?.get(myType)
        } catch (e: Throwable) {
            // On any failure the match lookup is null, so the subtitles show only the type.
            null
        }
        val batchVisitors = (data.results ?: emptyList()).map { v ->
            val sub: String? = v.user.mbti()?.takeIf { it.isNotEmpty() }?.let { type ->
                val levelSuffix = compat?.get(type)
                // For example, type "INTJ" with the match value "X" becomes "INTJ · X", and with
                // no match value it stays "INTJ". An empty or null type gives a null subtitle.
                buildString {
                    append(type)
                    if (levelSuffix != null) {
                        append(" · ")
                        append(levelSuffix)
                    }
                }
            }
            v.copy(mbtiWithRelation = sub)
        }
        if (reset) {
            // Clearing before the add makes a reset replace the list instead of appending to it.
            visitors.clear()
        }
        visitors.addAll(batchVisitors)

        val preferState = if (noMore)
            LoadStateHelper.of(visitors, LoadState.NO_MORE)
        else
            LoadStateHelper.of(visitors, LoadState.SUCCESS)

        updateUiStateAction {
            copy(
                state = preferState,
                visitors = this@HomeFriendsTabViewModel.visitors.toList()
            )
        }

        // Emits the state just written. The caller in `loadVisitorsAndProfile` only drains the
        // flow.
        emit(uiStateData.value)

    }.catch { e ->
        updateUiStateAction {
            copy(
                state = LoadState.ERROR
            )
        }
    }

    /** Requests other users sent the signed-in user, newest first; [amountOfLikes] counts the last load. */
    suspend fun loadRequests(): HomeChatsTabState {
        // `me` is null if the client or the user can't be read. The creator filter then drops only
        // channels whose creator id is null.
        val me = runCatching { ImManager.clientFlow.first().getCurrentUser()?.id }.getOrNull()
        // Queries only the first page of size `PAGE`. A failed query counts as no channels.
        val items = runCatching { InboxChatsViewModel.query(0, InboxChatsViewModel.PAGE) }.getOrElse { emptyList() }
            .filter { it.extraData["chatType"] == "request" && it.createdBy.id != me }
            .map { ChatListItem.ChatChannel(it) }
        // Stores the count of the filtered request channels for `amountOfLikes`.
        likes = items.size
        return HomeChatsTabState(items, if (items.isEmpty()) LoadState.EMPTY else LoadState.SUCCESS)
    }

    /** How many requests other users sent the user, as the last [loadRequests] found them. */
    fun amountOfLikes(): Int = likes

    /**
     * 清除好友 banner
     */
    fun clearBanner() {
        // Clears only `friendBanner`, which is filled by EventBus updates. `bannerWatch` is fed by
        // `bannerData` and is not affected.
        friendBannerData.value = null
    }

    private fun updateUiStateAction(transform: VisitorState.() -> VisitorState) {
        // If the state is null, the transform is skipped and the state stays null.
        uiStateData.value = uiStateData.value?.transform()
    }
}
