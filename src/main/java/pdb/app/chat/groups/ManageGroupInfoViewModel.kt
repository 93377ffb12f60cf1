/*
 * Keeps the state of a group-chat management screen in one UiState held by a StateFlow, and every
 * change copies the current snapshot through updateUiState. switchGroup sets cid and loads group
 * info and members. While cid is null, the name, language, avatar, public and related-source
 * setters only fill local fields, and loadGroupDetail later creates a group from them. With a cid,
 * each setter also sends a one-field update through updateGroupInfo. The member pages fill
 * managerList from the loaded members, from a chat-channel loader driven by refreshChannel, or
 * from pages of banned users, and searches pass through searchChannel to the collector started by
 * observeMemberState.
 */
package pdb.app.chat.groups

import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.load.ImageHeaderParser
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.state.extensions.globalState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.ui.PagingState
import pdb.app.common.UserContext
import pdb.app.fundation.CropImageFragment
import pdb.app.im.api.GroupType
import pdb.app.im.api.models.GroupInfo
import pdb.app.im.api.models.GroupInviteLink
import pdb.app.im.api.models.GroupMember
import pdb.app.network.Result
import pdb.app.network.bean.NoDataResult
import unnamed.ChannelListLoader
import unnamed.LoadState
import unnamed.ResultState
import unnamed.doOnDestroy
import unnamed.isFromBubble
import unnamed.isFriendChannel
import unnamed.isHidden
import unnamed.isRequestChannel
import unnamed.withValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.launch
import androidx.lifecycle.lifecycleScope
import io.getstream.chat.android.client.ChatClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.transformLatest
import pdb.app.base.router.Router
import pdb.app.common.UserViewModel
import pdb.app.im.api.ChatIntentData
import pdb.app.im.api.CreateGroupBody
import pdb.app.im.api.GroupChatApi
import pdb.app.im.api.models.GroupMember2
import pdb.app.im.api.models.RelatedSource
import pdb.app.network.Language
import unnamed.AppLogger
import pdb.app.im.api.models.GroupRole
import pdb.app.im.api.ChatType
import unnamed.FieldState
import unnamed.ImManager
import unnamed.ImageUploader2
import unnamed.MemberItem
import unnamed.MemberOp
import unnamed.SilentException
import unnamed.catchError
import unnamed.channelUser
import unnamed.empty
import unnamed.error
import unnamed.loading
import unnamed.success
import unnamed.handleError
import unnamed.mbtiLabel
import unnamed.orIfEmpty
import unnamed.reportError
import unnamed.toChannelFilter
import pdb.app.network.ServiceFactory
import pdb.app.im.api.GroupChatType
import pdb.app.im.api.IMAPI

/** Maps each channel to whether the current user may chat in it. */
internal fun Flow<Channel>.mapCanChat(): Flow<Boolean> = map { channel ->
    !channel.isHidden() && (channel.isFriendChannel()
            || channel.isRequestChannel()
            && UserContext.isCurrentUser(channel.createdBy.id)
            && !channel.isFromBubble())
}

private fun ManageGroupInfoViewModel.resetInviteLink(): Job = viewModelScope.launch {
    emitUpdate { copy(resetLinkState = resetLinkState.withValue(LoadState.LOADING)) }
    val result: NoDataResult = withContext(Dispatchers.IO) {
        groupChatApi.resetInviteLink(requireNotNull(groupId))
    }
    if (result.error.code.isNotEmpty()) {
        emitUpdate { copy(resetLinkState = resetLinkState.withValue(LoadState.NONE)) }
    } else {
        emitUpdate { copy(resetLinkState = resetLinkState.withValue(LoadState.RESET)) }
    }
}

/**
 * Runs the invite-link request on the IO dispatcher and returns the Result as it is;
 * getGroupInfoFlow checks its error.
 */
private suspend fun ManageGroupInfoViewModel.loadInviteLink(groupId: String): Result<GroupInviteLink> =
        withContext(Dispatchers.IO) {
            groupChatApi.getInviteLink(groupId)
        }

/**
 * Fills most of UiState from one group-info request. groupInfo goes to LOADING first, then either
 * to SUCCESS together with name, icon, language, related source, role-sorted members, role, public
 * flag and mute state, or to ERROR. switchGroup calls it after its own first fetch.
 */
private suspend fun ManageGroupInfoViewModel.loadGroupInfo(groupId: String) {
    emitUpdate { copy(groupInfo = groupInfo.withValue(ResultState(state = LoadState.LOADING))) }
    val result: Result<GroupInfo> = groupChatApi.getGroupInfo(groupId)
    if (result.error.code.isEmpty()) {
        // Members are sorted by role off the main thread
        val ms: List<GroupMember> = withContext(Dispatchers.Default) {
            // sortBy is stable, so members with the same role keep the server's order;
            // toMutableList sorts a copy, so result.data itself stays unsorted.
            result.data.groupChat.members.toMutableList().apply { sortBy { it.role } }
        }
        // The mute switch shows whether the user muted the group's channel (null when the chat client can't tell).
        val muted = runCatching {
            withContext(Dispatchers.IO) { ImManager.initClient().globalState.channelMutes.value.any { it.channel.cid == result.data.cid() } }
        }.getOrNull()
        // myRole and memberType both get the current user's role, or null when that user is not in
        // the member list. The icon URL is wrapped as a JPEG crop result whatever the real image
        // format is. isPublic is true only when the type equals the public type's value.
        emitUpdate {
            val source = result.data.groupChat.relatedSource
            copy(
                    groupInfo = groupInfo.withValue(ResultState(result.data, LoadState.SUCCESS)),
                    name = name.withValue(result.data.groupChat.name),
                    icon = icon.withValue(
                            CropImageFragment.CropResult(
                                    Uri.parse(result.data.groupChat.icon.picURL),
                                    ImageHeaderParser.ImageType.JPEG
                            )
                    ),
                    language = language.withValue(result.data.groupChat.language),
                    relatedSource = relatedSource.withValue(source?.toSearchResult()),
                    members = members.withValue(ms),
                    myRole = myRole.withValue(
                            result.data.groupChat.members
                                    .find { it.user.id == UserContext.getCurrentUserId() }
                                    ?.role
                    ),
                    memberType = memberType.withValue(
                            result.data.groupChat.members.find { it.user.id == UserContext.getCurrentUserId() }?.role
                    ),
                    isPublic = isPublic.withValue(
                            result.data.groupChat.groupChatType == GroupType.Public().groupChatType
                    ),
                    muteState = muteState.withValue(muted),
            )
        }
    } else {
        // Only groupInfo changes on failure; name, members and the other fields keep their
        // previous values.
        emitUpdate { copy(groupInfo = groupInfo.withValue(ResultState(state = LoadState.ERROR))) }
    }
}

/** Hands [register] an action that reloads this loader. */
private fun ChannelListLoader.bindReload(register: (() -> Unit) -> Unit) = apply {
    register { refresh() }
}

private fun Flow<PagingState>.ignoreEach() = onEach { }

@OptIn(ExperimentalCoroutinesApi::class)
private fun ManageGroupInfoViewModel.memberStates(
        refreshes: Flow<Int>,
        userContext: UserContext,
        lifecycleOwner: LifecycleOwner
) = refreshes.flatMapLatest {
    getMemberFlow(userContext, lifecycleOwner)
}

/** Drops the held owner once [lifecycleOwner] is destroyed. */
private fun ManageGroupInfoViewModel.bindLifecycle(lifecycleOwner: LifecycleOwner) = viewModelScope.launch {
    lifecycleOwner.lifecycle.doOnDestroy {
        attachedOwner = null
    }
}

/**
 * Owns the mutable state behind UiState and the jobs and caches that feed it. cid selects the
 * group, the two shared flows carry search and refresh requests, and channels together with loaded
 * cache the chat-channel list across refreshes. Methods started with launch report progress by
 * writing LoadState values into state, createState, groupInfo or members rather than by returning
 * results.
 */
class ManageGroupInfoViewModel : UserViewModel() {
    /**
     * Written only by switchGroup. While it is null, the setters keep changes local and
     * loadMoreMembers and refreshMembers return at once.
     */
    var cid: String? = null
        private set
    /**
     * Latest avatar upload started by processCrop, which cancels the previous one; updateGroupInfo
     * and loadGroupDetail wait for it while it is active.
     */
    private var cropJob: Job? = null
    /**
     * Load job of switchGroup; while it is active, a repeat call with the same cid returns without
     * reloading.
     */
    private var memberJob: Job? = null
    /**
     * Last search request seen by observeMemberState, including requests that only change op;
     * resetSelection sets it back to null.
     */
    internal var searchReq: SearchReq? = null
    /**
     * Loader cached by createChannelController so that later member flows reuse it; it is cleared
     * when the owner it was created for reaches DESTROYED.
     */
    private var channelController: ChannelListLoader? = null
    /**
     * Set by the loader's completion callback. Once it is true, getMemberFlow serves the cached
     * channels with NO_MORE and loads nothing, and nothing in this class sets it back to false.
     */
    private var loaded = false
    /**
     * Banned-user paging cursor from the last page; null or empty stops loadMoreMembers unless it
     * is called with isInit true.
     */
    private var nextCursor: String? = null
    private val imageUploader = ImageUploader2()
    /**
     * Created on first use from the shared Retrofit instance; groupChatApi returns this same
     * object.
     */
    internal val api: GroupChatApi by lazy {
        ServiceFactory.retrofit().create(GroupChatApi::class.java)
    }
    private val cropResultFlow = MutableStateFlow<CropImageFragment.CropResult?>(null)
    val cropResult: StateFlow<CropImageFragment.CropResult?> = cropResultFlow
    /**
     * Filled by loadLanguages, which appends on each call; getLanguages hands out this same list.
     */
    private val languages = arrayListOf<Language>()
    /**
     * groupChatApi and groupId let the file-level extension functions reach api and cid.
     */
    internal val groupChatApi: GroupChatApi get() = api
    internal val groupId: String? get() = cid
    internal var attachedOwner: LifecycleOwner? = null

    /**
     * Lets the extension functions write state with a UiState receiver, as in emitUpdate {
     * copy(name = ...) }; the write still goes through updateUiState like every other change.
     */
    internal fun emitUpdate(transform: UiState.() -> UiState) = updateUiState { it.transform() }

    private val mutableUiState =
        MutableStateFlow<UiState>(UiState())
    val uiState: StateFlow<UiState> = mutableUiState

    /**
     * Picks the default group language from the user's chat config. If the configured id is null
     * or empty, or matches no loaded language, the language field stays empty. Otherwise
     * updateLanguage sets it, and if cid is already set it also sends the language to the server.
     */
    init {
        launch {
            val languages = loadLanguages()
            val languageId =
                userContext.userConfigState.value.chatConfig?.groupChatConfig?.createGroup?.defaultLanguage
            if (languageId.isNullOrEmpty().not()) {
                languages
                    .firstOrNull {
                        it.id == languageId
                    }
                    ?.let { language ->
                        updateLanguage(language)
                    }
            }
        }
    }

    /**
     * replay = 1 lets a collector that observeMemberState starts later still see the last request.
     * With DROP_OLDEST and the extra buffer slot, tryEmit in search never fails: under pressure
     * the oldest request is dropped and the newest is kept.
     */
    private val searchChannel = MutableSharedFlow<SearchReq>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Mirrors the loader's latest channel list. onChanged replaces it whole, and getMemberFlow
     * serves a copy of it once loaded is true.
     */
    private val channels = arrayListOf<Channel>()
    /**
     * Each value restarts getMemberFlow inside observeUserFlow through flatMapLatest; the value
     * itself is never read. The same replay and overflow settings as searchChannel keep the newest
     * key for a collector that subscribes late.
     */
    private val refreshChannel = MutableSharedFlow<Int>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Shares the state field with leaveGroup, removeMember and the update methods. It goes to
     * LOADING, then to RESET when the request and handleError pass, or to ERROR for any Throwable,
     * which is also logged.
     */
    fun disbandGroup() {
        launch {
            updateUiState { it.copy(state = it.state.update(LoadState.LOADING)) }
            try {
                withContext(Dispatchers.IO) {
                    api.disbandGroup(cid.orEmpty())
                }.error.handleError(rethrowException = true)
                updateUiState { it.copy(state = it.state.update(LoadState.RESET)) }
            } catch (e: Throwable) {
                AppLogger.error(throwable = e)
                updateUiState {
                    it.copy(
                        state = it.state.update(LoadState.ERROR)
                    )
                }
            }
        }
    }

    /**
     * Reads value, applies map and writes the result back, so a copy that names only some fields
     * leaves the rest as they were.
     */
    private fun updateUiState(map: (UiState) -> UiState) {
        mutableUiState.value = map(mutableUiState.value)
    }

    /**
     * Example: search("ab", op) emits SearchReq("ab", op) with isConfirm true and isCancelReq
     * false; search("", op) gives the reverse.
     */
    fun search(keyword: String, op: MemberOp) {
        searchChannel.tryEmit(SearchReq(keyword, op))
    }

    fun getLanguages() = languages

    /**
     * Cold flow: each collection fetches the invite link again, passes its error to handleError
     * and then emits the data.
     */
    fun getGroupInfoFlow(groupId: String) = flow {
        val result = loadInviteLink(groupId)
        result.error.handleError()
        emit(result.data)
    }

    /**
     * A repeat call with the same cid does nothing while the load job runs or once groupInfo has
     * reached SUCCESS. Any other call cancels the current job and stores the new cid. A null or
     * empty cid starts no load and leaves the UI state as it was.
     */
    fun switchGroup(cid: String?) {
        if (cid == this.cid) {
            val uiState = mutableUiState.value
            if (memberJob?.isActive == true
                || uiState
                    .groupInfo.value?.state == LoadState.SUCCESS
            ) {
                return
            }
        }
        memberJob?.cancel()
        this.cid = cid
        if (!cid.isNullOrEmpty()) {
            // 是群聊
            memberJob = launch {
                updateUiState {
                    it.copy(
                        groupInfo = FieldState.loading()
                    )
                }
                try {
                    // The first fetch fills members in server order and groupInfo right away.
                    // loadGroupInfo then fetches again and overwrites members with the role-sorted
                    // copy, along with name, icon and the other fields.
                    val response = api.getGroupInfo(cid)
                    response.error.handleError()
                    val reports = withContext(Dispatchers.Default) {
                        response.data.groupChat.members
                    }
                    updateUiState {
                        it.copy(
                            members = FieldState.success(reports),
                            groupInfo = FieldState.success(ResultState(response.data, LoadState.SUCCESS))
                        )
                    }
                    loadGroupInfo(cid)
                } catch (e: Throwable) {
                    updateUiState {
                        it.copy(
                            groupInfo = FieldState.error()
                        )
                    }
                }
            }
        }
    }

    /**
     * Runs in the owner's lifecycleScope, so collection stops when that owner is destroyed. The
     * selection is cleared first, and each refresh key then cancels the running member flow and
     * starts a new one.
     */
    fun observeUserFlow(userContext: UserContext, lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycleScope.launch {
            resetSelection()
            refreshChannel
                .flatMapLatest { getMemberFlow(userContext, lifecycleOwner) }
                .catchError()
                .collectLatest { paging ->
                    // Cached channels come back with the end state; the state is the Add page's load state.
                    updateUiState {
                        // A paging state with null items keeps the current managerList, so
                        // emissions that carry only a load state update unbanState without
                        // emptying the list.
                        it.copy(
                            managerList = paging.items?.filterIsInstance<Channel>()?.map(ChannelToMemberMapper) ?: it.managerList,
                            unbanState = paging.loadState
                        )
                    }
                }
        }
    }

    /**
     * When members is already loaded and non-empty, FilterByRole for op is applied at once.
     * Otherwise the first non-null members value is awaited in the owner's lifecycleScope and
     * handed to FilterUpdateContinuation. An empty but non-null list passes filterNotNull
     * immediately, so that path also runs right away.
     */
    fun applyMemberOp(op: MemberOp, lifecycleOwner: LifecycleOwner) {
        resetSelection()
        val state = uiState.value
        val memberList = state.members.value
        if (!memberList.isNullOrEmpty()) {
            updateUiState(FilterByRole(memberList, op))
        } else {
            lifecycleOwner.lifecycleScope.launch {
                uiState.map { it.members.value }
                    .filterNotNull()
                    .take(1)
                    .collectLatest(FilterUpdateContinuation(this@ManageGroupInfoViewModel, op))
            }
        }
    }

    /**
     * Shows the full member list unfiltered, using the same wait-for-members path as applyMemberOp
     * when the list is null or empty.
     */
    fun refreshMemberList(lifecycleOwner: LifecycleOwner) {
        resetSelection()
        val state = uiState.value
        val memberList = state.members.value
        if (!memberList.isNullOrEmpty()) {
            updateUiState {
                it.copy(managerList = memberList)
            }
        } else {
            lifecycleOwner.lifecycleScope.launch {
                uiState.map { it.members.value }
                    .filterNotNull()
                    .take(1)
                    .collectLatest { members ->
                        updateUiState {
                            it.copy(managerList = members)
                        }
                    }
            }
        }
    }

    /**
     * Shows members who are neither admin nor mod and are not the current user. An empty list
     * takes the waiting path and ends as an empty managerList.
     */
    fun showMemberFilter(lifecycleOwner: LifecycleOwner) {
        resetSelection()
        val state = uiState.value
        val memberList = state.members.value
        if (!memberList.isNullOrEmpty()) {
            updateUiState {
                it.copy(
                    managerList = memberList.filterEligibleMembers()
                )
            }
        } else {
            lifecycleOwner.lifecycleScope.launch {
                uiState.map { it.members.value }
                    .filterNotNull()
                    .take(1)
                    .collectLatest { members ->
                        updateUiState {
                            it.copy(
                                managerList = members.filterEligibleMembers()
                            )
                        }
                    }
            }
        }
    }

    fun observeMemberState(lifecycleOwner: LifecycleOwner) {
        // Bound to the owner's lifecycleScope. Because searchChannel replays one request,
        // restarting this collector applies the last search again. transformLatest cancels an
        // unfinished search when a new keyword arrives.
        lifecycleOwner.lifecycleScope.launch {
            // Equal consecutive requests are dropped first, then every request is stored in
            // searchReq, even one that only changes op. Only a keyword change re-runs the filter.
            // SearchMembersFlow matches names in the shown list (the server's chats for Add); an
            // empty keyword leaves search mode.
            searchChannel
                .distinctUntilChanged()
                .onEach { searchReq = it }
                .distinctUntilChangedBy { it.keyword }
                .transformLatest<SearchReq, List<GroupMember2>?> { with(SearchMembersFlow(this@ManageGroupInfoViewModel)) { invoke(it) } }
                .catchError()
                .collectLatest { result ->
                    if (result == null) clearError() else SearchMembersResult(this@ManageGroupInfoViewModel)(result)
                }
        }
    }

    /**
     * Same as showMemberFilter except that the current user is kept; only admins and mods are
     * dropped.
     */
    fun loadSelectedMembers(lifecycleOwner: LifecycleOwner) {
        resetSelection()
        val state = uiState.value
        val memberList = state.members.value
        if (!memberList.isNullOrEmpty()) {
            updateUiState {
                it.copy(managerList = memberList.filterEligibleMembers(false))
            }
        } else {
            lifecycleOwner.lifecycleScope.launch {
                uiState.map { it.members.value }
                    .filterNotNull()
                    .take(1)
                    .collectLatest { members ->
                        updateUiState {
                            it.copy(managerList = members.filterEligibleMembers(false))
                        }
                    }
            }
        }
    }

    /**
     * Starts the banned-user list from its first page. The cursor and managerList are cleared
     * before loadMoreMembers(true), because that method appends to the current list.
     */
    fun initialize(viewLifecycleOwner: LifecycleOwner) {
        viewLifecycleOwner.lifecycleScope.launch {
            nextCursor = null
            resetSelection()
            loadMoreMembers(true)
        }
    }

    /**
     * With byReport, the report request goes first and its error passes through
     * handleError(rethrowException = true) before the group is left. The leave result is checked
     * after the IO block, and state ends as RESET or ERROR.
     */
    fun leaveGroup(byReport: Boolean) {
        launch {
            updateUiState { it.copy(state = it.state.update(LoadState.LOADING)) }
            try {
                withContext(Dispatchers.IO) {
                    if (byReport) api.submitLeaveReport(cid.orEmpty()).error.handleError(rethrowException = true)
                    api.leaveGroup(cid.orEmpty())
                }.error.handleError(rethrowException = true)
                updateUiState { it.copy(state = it.state.update(LoadState.RESET)) }
            } catch (e: Throwable) {
                AppLogger.error(throwable = e)
                updateUiState {
                    it.copy(
                        state = it.state.update(LoadState.ERROR)
                    )
                }
            }
        }
    }

    /**
     * Cold flow used by observeUserFlow. Once loaded is true, it emits a copy of the cached
     * channels with NO_MORE and ends. Otherwise it emits LOADING when nothing is cached, or
     * SUCCESS when channels are. It then waits for the first connection value, loads through the
     * cached or a new loader, and emits SUCCESS without items; the items reach managerList through
     * the loader's callbacks instead. Example: a first run with no channels gives LOADING then
     * SUCCESS. After completion, refreshChannel(0) restarts the flow and the cached list arrives
     * with NO_MORE.
     */
    fun getMemberFlow(userContext: UserContext, lifecycleOwner: LifecycleOwner) = flow {
        if (loaded) {
            emit(PagingState(items = channels.toList(), loadState = LoadState.NO_MORE))
            return@flow
        }
        emit(
            if (channels.isEmpty())
                PagingState(loadState = LoadState.LOADING)
            else
                PagingState(loadState = LoadState.SUCCESS)
        )
        // Wait until the chat client is ready before loading channels
        ImManager.connectionFlow().first()
        val controller = createChannelController(userContext, lifecycleOwner)
        controller.loadChannels()
        emit(PagingState(loadState = LoadState.SUCCESS))
    }

    /**
     * Appends to the member list rather than replacing it. A null config list adds only the
     * English fallback, while an empty non-null list adds nothing, so a first call can leave the
     * list empty.
     */
    private fun loadLanguages(): ArrayList<Language> {
        val userConfig = userContext.userConfigState.value
        val languages = userConfig
            .chatConfig
            ?.groupChatConfig
            ?.createGroup
            ?.languages
        if (languages == null) {
            this.languages.add(Language("en", "English"))
        } else {
            this.languages.addAll(languages)
        }
        return this.languages
    }

    /**
     * Appends one page of banned users as MemberItem entries to the current managerList, so
     * callers clear the list first when they want a fresh one, as initialize does. Without a cid
     * it returns at once; otherwise state goes LOADING, then SUCCESS or ERROR.
     */
    suspend fun loadMoreMembers(isInit: Boolean) {
        val cid = cid ?: return
        // Example: after a page whose next cursor is empty, runSearch(Unban) calls
        // loadMoreMembers(false), which returns here without a request. initialize passes isInit
        // true and requests with an empty cursor.
        if (!isInit && nextCursor.isNullOrEmpty()) {
            return
        }
        updateUiState {
            it.copy(
                state = it.state.update(LoadState.LOADING)
            )
        }
        runCatching {
            withContext(Dispatchers.IO) {
                api.getBannedUsers(cid, nextCursor.orEmpty()).also { response ->
                    response.error.handleError(rethrowException = true)
                }
            }.data
        }.onFailure {
            updateUiState {
                it.copy(
                    state = it.state.update(LoadState.ERROR)
                )
            }
        }.onSuccess {
            // The cursor is taken from the response even when result is null; in that case nothing
            // is appended but state still turns SUCCESS. Example: 20 shown items plus a page of 10
            // gives 30.
            nextCursor = it.cursor.nextCursor
            val list = buildList<Any> {
                addAll(uiState.value.managerList)
                addAll(it.result?.map { user -> MemberItem(user) } ?: emptyList())
            }
            updateUiState {
                it.copy(
                    managerList = list,
                    state = it.state.update(LoadState.SUCCESS)
                )
            }
        }

    }

    private fun fetchGroupDetail(cid: String) {
        launch {
            updateUiState {
                it.copy(
                    groupInfo = FieldState.loading()
                )
            }
            try {
                val response = api.getGroupInfo(cid)
                updateUiState {
                    it.copy(
                        groupInfo = FieldState.success(ResultState(response.data, LoadState.SUCCESS))
                    )
                }
            } catch (e: Throwable) {
                updateUiState {
                    it.copy(
                        groupInfo = FieldState.error()
                    )
                }
            }
        }
    }

    /**
     * The cropped image is shown at once, before the upload. A newer crop cancels the older upload
     * job. After the upload, the stored result gets the metadata, and with a cid the icon is sent
     * to the server as a one-field update.
     */
    fun processCrop(cropResult: CropImageFragment.CropResult) {
        updateUiState {
            it.copy(
                avatarResult = FieldState.success(cropResult)
            )
        }
        cropJob?.cancel()
        cropJob = launch {
            val metadata = imageUploader.uploadImage(cropResult.uri, cropResult.imageType)
            updateUiState {
                it.copy(
                    avatarResult = FieldState.success(cropResult.copy(metadata = metadata))
                )
            }
            cid?.let { cid ->
                updateGroupInfo(cid, CreateGroupBody(icon = metadata))
            }
        }
    }

    /**
     * Each call emits a key that restarts the member flow; the default key is the current time in
     * milliseconds truncated to Int. For Unban it also asks for the next banned-user page, which
     * stops once no cursor is left.
     */
    fun runSearch(
        op: MemberOp,
        viewLifecycleOwner: LifecycleOwner,
        refreshKey: Int = System.currentTimeMillis().toInt()
    ) {
        refreshChannel.tryEmit(refreshKey)
        if (op == MemberOp.Unban) {
            viewLifecycleOwner.lifecycleScope.launch {
                loadMoreMembers(false)
            }
        }
    }

    /**
     * Returns the cached loader when one exists; the lifecycleOwner of a later call is then not
     * bound to it.
     */
    private fun createChannelController(
        userContext: UserContext,
        lifecycleOwner: LifecycleOwner
    ): ChannelListLoader {
        val controller = channelController
        if (controller != null) {
            return controller
        }
        // channelsFilter wraps one channel in a flow to reuse mapCanChat. A channel passes when it
        // is not hidden and is either a friend channel, or a request channel created by the
        // current user that is not from a bubble. onChanged replaces channels and rebuilds
        // managerList from them.
        return ChannelListLoader(
            chatClient = ChatClient.instance(),
            filter = userContext.getUserId().toChannelFilter(),
            userContext = userContext,
            channelsFilter = { flowOf(it).mapCanChat().first() },
            onChanged = {
                channels.clear()
                channels.addAll(it)
                updateMemberList()
            }
        ).apply {
            // loaded is set before the list is rebuilt and the key is emitted, so the restarted
            // flow takes its early branch.
            onCompleteCallback = {
                loaded = true
                updateMemberList()
                // The page's member flow starts again and serves the cached channels with their end state.
                refreshChannel.tryEmit(0)
            }
            // A retry reloads through refresh on this same loader.
            onRetryCallback = {
                refresh()
            }
            observeLifecycle(lifecycleOwner)
        }.apply {
            channelController = this
            this@ManageGroupInfoViewModel.launch {
                // Suspends until the owner reaches DESTROYED, then drops the cache so that the
                // next member flow builds a new loader.
                lifecycleOwner.lifecycle.currentStateFlow.first { it == Lifecycle.State.DESTROYED }
                channelController = null
            }
        }
    }

    /**
     * managerList, the page's load state and a search (its result, and its request, so that a late result is dropped)
     * are emptied so that the next list or page starts clean.
     */
    fun resetSelection() {
        searchReq = null
        updateUiState {
            it.copy(
                managerList = emptyList(),
                unbanState = LoadState.NONE,
                searchMemberList = null
            )
        }
    }

    /**
     * Only the search result list is cleared; searchReq and managerList stay as they are.
     */
    fun clearError() {
        updateUiState {
            it.copy(
                searchMemberList = null
            )
        }
    }

    /**
     * Returns at once without a cid. Otherwise members shows loading, then either the server's
     * list in server order (unlike loadGroupInfo, there is no role sort) together with a fresh
     * groupInfo, or an error that is logged.
     */
    fun refreshMembers() {
        val currentCid = cid ?: return
        updateUiState { it.copy(members = FieldState.loading()) }
        launch {
            try {
                val groupInfo = api.getGroupInfo(currentCid)
                groupInfo.error.handleError(false, rethrowException = true)
                val sortedMembers = withContext(Dispatchers.Default) {
                    groupInfo.data.groupChat.members
                }
                updateUiState {
                    it.copy(
                        members = FieldState.success(sortedMembers),
                        groupInfo = FieldState.success(ResultState(groupInfo.data, LoadState.SUCCESS))
                    )
                }
            } catch (e: Throwable) {
                AppLogger.error(throwable = e)
                updateUiState { it.copy(members = FieldState.error()) }
            }
        }
    }

    private fun Router.SearchResult.toRelatedSource(): RelatedSource {
        return RelatedSource(
            id,
            type,
            name
        )
    }

    /**
     * Hands the group to [member] once confirmed; the shared state field ends as REQUEST_NEXT or
     * error.
     */
    fun updateGroupOwner(member: GroupMember2) {
        launch {
            updateUiState { it.copy(state = it.state.update(LoadState.LOADING)) }
            try {
                withContext(Dispatchers.IO) {
                    transferOwnershipCoroutine(member)
                }.error.handleError(rethrowException = true)
                updateUiState { it.copy(state = it.state.update(LoadState.REQUEST_NEXT)) }
            } catch (e: Throwable) {
                AppLogger.error(throwable = e)
                updateUiState { it.copy(state = it.state.update(LoadState.ERROR)) }
            }
        }
    }

    /**
     * Bans the member by member.id; for a ChannelMember, that id is the channel's cid. The state
     * field ends as REQUEST_NEXT or ERROR, just as in updateGroupOwner.
     */
    fun removeMember(member: GroupMember2) {
        launch {
            updateUiState { it.copy(state = it.state.update(LoadState.LOADING)) }
            try {
                withContext(Dispatchers.IO) {
                    api.banMember(cid ?: "", IMAPI.TargetUserID(member.id))
                }.error.handleError(rethrowException = true)
                updateUiState { it.copy(state = it.state.update(LoadState.REQUEST_NEXT)) }
            } catch (e: Throwable) {
                AppLogger.error(throwable = e)
                updateUiState {
                    it.copy(
                        state = it.state.update(LoadState.ERROR)
                    )
                }
            }
        }
    }

    /**
     * Common path for every single-field edit. An active avatar upload is awaited first, then the
     * body is sent on IO. Callers build bodies with one field set; for example, updateName("x")
     * sends CreateGroupBody(name = "x"). Only state reports the outcome: the edited field is not
     * rolled back on ERROR, and the error is not logged here.
     */
    fun updateGroupInfo(id: String, body: CreateGroupBody) {
        launch {
            updateUiState { it.copy(state = it.state.update(LoadState.LOADING)) }
            try {
                // An avatar upload in progress has to finish first
                cropJob?.takeIf { it.isActive }?.join()
                val response = withContext(Dispatchers.IO) {
                    api.updateGroupInfo(id, body)
                }
                response.error.handleError(rethrowException = true)
                updateUiState { it.copy(state = it.state.update(LoadState.SUCCESS)) }
            } catch (t: Throwable) {
                updateUiState {
                    it.copy(
                        state = it.state.update(LoadState.ERROR)
                    )
                }
            }
        }
    }

    /**
     * Sets the field locally first; the server call follows only for an existing group.
     */
    fun updateLanguage(groupLanguage: Language) {
        updateUiState {
            it.copy(
                language = FieldState.success(groupLanguage)
            )
        }
        cid?.let { cid ->
            updateGroupInfo(
                cid,
                CreateGroupBody(languageID = groupLanguage.id)
            )
        }
    }

    fun updateName(name: String) {
        updateUiState {
            it.copy(
                name = FieldState.success(name)
            )
        }
        cid?.let { cid ->
            updateGroupInfo(
                cid,
                CreateGroupBody(name = name)
            )
        }
    }

    /**
     * Creates a new group from the collected fields. The !! throws when no avatar was picked, and
     * runCatching turns that, and any request failure, into ERROR in createState, reporting it
     * unless it is a SilentException; isSubmittable checks these same fields. Non-empty metadata
     * from processCrop is reused; otherwise the image is uploaded here.
     */
    fun loadGroupDetail() {
        launch {
            updateUiState { it.copy(createState = it.createState.update(LoadState.LOADING)) }
            runCatching {
                cropJob?.takeIf { it.isActive }?.join()
                val avatar = uiState.value.avatarResult.value!!
                // Upload the avatar first if it has no remote url yet
                val icon = avatar.metadata?.takeIf { it.isNotEmpty() }
                    ?: withContext(Dispatchers.IO) {
                        imageUploader.uploadImage(avatar.uri, avatar.imageType)
                    }
                // The body is built from the state read at this moment: an unset isPublic gives a
                // null group type, and an unset related value gives a null source.
                val groupDetail = withContext(Dispatchers.IO) {
                    val state = uiState.value
                    api.createGroup(
                        CreateGroupBody(
                            name = state.name.value,
                            icon = icon,
                            languageID = state.language.value?.id,
                            groupChatType = state.isPublic.value?.let { if (it) GroupType.Public().groupChatType else GroupType.Private().groupChatType },
                            relatedSource = state.related.value?.toRelatedSource()
                        )
                    )
                }
                groupDetail.error.handleError(rethrowException = true)
                groupDetail.data
            }.onFailure { e ->
                if (e !is SilentException) {
                    e.reportError()
                }
                updateUiState { it.copy(createState = it.createState.update(LoadState.ERROR)) }
            }.onSuccess { info ->
                updateUiState { it.copy(createState = it.createState.update(LoadState.SUCCESS)) }
                // On success, the new group's chat opens with showGroupGuide set.
                ImManager.openChat(
                    ChatIntentData(
                        null,
                        info.groupChat.channelType,
                        info.groupChat.channelID,
                        null,
                        groupID = info.groupChat.id,
                        showGroupGuide = true
                    )
                )
            }
        }
    }

    /**
     * Does nothing until groupInfo holds a loaded result. muteState is not changed here; only
     * loadGroupInfo reads the mute state back. Failures are reported and leave the UI state
     * untouched.
     */
    fun setMuted(isMuted: Boolean) {
        launch {
            val loadResult = uiState.value.groupInfo.value ?: return@launch
            val groupInfo = loadResult.result ?: return@launch
            try {
                val client = ImManager.initClient()
                val channel = groupInfo.groupChat
                if (isMuted) {
                    client.muteChannel(channel.channelType, channel.channelID).await()
                } else {
                    client.unmuteChannel(channel.channelType, channel.channelID).await()
                }
            } catch (t: Throwable) {
                t.reportError()
            }
        }
    }

    /**
     * Without a cid, only the local flag changes. Otherwise isPublic shows loading during the
     * request. On failure, state turns ERROR and isPublic is set to the opposite of the request;
     * for example, a failed setPublic(true) shows false.
     */
    fun setPublic(isPublic: Boolean) {
        val currentCid = cid
        if (currentCid.isNullOrEmpty()) {
            updateUiState {
                it.copy(
                    isPublic = FieldState.success(isPublic)
                )
            }
            return

        }
        launch {
            runCatching {
                updateUiState {
                    it.copy(
                        isPublic = FieldState.loading()
                    )
                }
                withContext(Dispatchers.IO) {
                    api.convertGroupChatType(
                        currentCid,
                        GroupChatType((if (isPublic) GroupType.Public() else GroupType.Private()).groupChatType)
                    ).error.handleError(rethrowException = true)
                }
            }.onFailure {
                updateUiState {
                    it.copy(
                        state = it.state.update(LoadState.ERROR)
                    )
                }
                updateUiState {
                    it.copy(
                        isPublic = FieldState.success(!isPublic)
                    )
                }
            }.onSuccess {
                updateUiState {
                    it.copy(
                        isPublic = FieldState.success(isPublic)
                    )
                }
            }
        }
    }

    /**
     * Stores the picked result in related and, for an existing group, sends it as a related source
     * built from its id, type and name. loadGroupInfo fills relatedSource, which is a different
     * field.
     */
    fun handleSearchResult(searchResult: Router.SearchResult) {
        updateUiState {
            it.copy(
                related = FieldState.success(searchResult)
            )
        }
        cid?.let { cid ->
            updateGroupInfo(cid, CreateGroupBody(relatedSource = searchResult.toRelatedSource()))
        }
    }

    /**
     * && binds tighter than ||, so the current user is skipped only when excludeSelf is true.
     * Example: admin, mod, self and one plain member give [plain member] by default and [self,
     * plain member] with excludeSelf false; the order is kept.
     */
    fun List<GroupMember>.filterEligibleMembers(
        excludeSelf: Boolean = true,
    ): List<GroupMember> {
        val memberList = arrayListOf<GroupMember>()
        forEach { member ->
            if (member.role == GroupRole.Admin.role
                || member.role == GroupRole.Mod.role
                || excludeSelf && UserContext.isCurrentUser(member.user.id)
            ) {
                return@forEach
            }
            memberList.add(member)
        }
        return memberList
    }

    /**
     * Replaces managerList with one ChannelMember per cached channel, dropping whatever the page
     * showed before.
     */
    private fun updateMemberList() {
        updateUiState {
            it.copy(
                managerList = channels.map { channel -> ChannelMember(channel) }
            )
        }
    }

    /**
     * Equality covers all four fields, so distinctUntilChanged in observeMemberState drops a
     * repeat of the same keyword and op. The two flags default from the keyword: "" gives
     * isConfirm false and isCancelReq true.
     */
    data class SearchReq(
        val keyword: String,
        val op: MemberOp,
        val isConfirm: Boolean = keyword.isNotEmpty(),
        val isCancelReq: Boolean = keyword.isEmpty(),
    )

    /**
     * Presents a chat channel as a member entry, with the channel's cid as its id. cover and name
     * fall back through orIfEmpty to the channel user's image or name, or to an empty string when
     * there is no user. The user is looked up once, when the entry is built.
     */
    data class ChannelMember(
        private val channel: Channel
    ) : GroupMember2 {
        private val user = channel.channelUser()

        override val id: String
            get() = channel.cid

        override val cover: String
            get() = channel.image.orIfEmpty { user?.image ?: "" }

        override val name: String
            get() = channel.name.orIfEmpty { user?.name ?: "" }

        override val mbti: String
            get() = user?.mbtiLabel().orEmpty()
    }

    /**
     * Immutable snapshot of the whole screen, where each change is a copy. managerList holds
     * different element types depending on which method filled it: GroupMember, ChannelMember,
     * MemberItem or the mapper's output.
     */
    data class UiState(
        val avatarResult: FieldState<CropImageFragment.CropResult?> = FieldState.empty(),
        val name: FieldState<String> = FieldState.empty(),
        val related: FieldState<Router.SearchResult> = FieldState.empty(),
        val language: FieldState<Language> = FieldState.empty(),
        val createState: FieldState<LoadState> = FieldState.empty(),
        val memberType: FieldState<String> = FieldState(""),
        val members: FieldState<List<GroupMember>> = FieldState.empty(),
        val state: FieldState<LoadState> = FieldState.empty(),
        val groupInfo: FieldState<ResultState<GroupInfo>> = FieldState.empty(),
        val muteState: FieldState<Boolean> = FieldState.empty(),
        val isPublic: FieldState<Boolean> = FieldState.empty(),
        val showRelateAlert: FieldState<Boolean> = FieldState.empty(),
        val managerList: List<Any> = emptyList(),
        val searchMemberList: List<Any>? = null,
        val unbanState: LoadState = LoadState.NONE,
        val icon: FieldState<CropImageFragment.CropResult?> = FieldState.empty(),
        val relatedSource: FieldState<Router.SearchResult> = FieldState.empty(),
        val myRole: FieldState<String> = FieldState.empty(),
        val resetLinkState: FieldState<LoadState> = FieldState.empty(),
        val searchResult: List<Any>? = null,
        val nonAdminMembers: List<GroupMember> = emptyList(),
        val managerOp: MemberOp? = null,
    ) {
        val publicState: FieldState<Boolean> get() = isPublic

        /**
         * Example: a language and an avatar set with name "" gives false; with name "a" it gives
         * true.
         */
        fun isSubmittable() = language.value != null && avatarResult.value != null && !name.value.isNullOrEmpty()
    }
}
