/*
 * Holds the state for creating a new group chat and for managing an existing one, chosen by
 * whether cid is set. With no cid, edits to name, avatar, language, related source and visibility
 * stay local until loadGroupDetail creates the group. With a cid, each edit is also sent to the
 * server through updateGroupInfo. Every change is published as a new UiState copy through
 * updateUiState and read by the screen from uiState. Member screens derive managerList or
 * searchMemberList from the members list loaded by switchGroup or refreshMembers. Banned users are
 * paged with a cursor, and a channel list is loaded by a cached ChannelListLoader each time
 * refreshChannel emits while observeUserFlow collects.
 */
package pdb.app.chat.groups

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.launch
import androidx.lifecycle.lifecycleScope
import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.models.Channel
import kotlinx.coroutines.Dispatchers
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
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.router.Router
import pdb.app.base.ui.ChannelState
import pdb.app.base.ui.loaded
import pdb.app.base.ui.loading
import pdb.app.common.UserContext
import pdb.app.common.UserViewModel
import pdb.app.fundation.CropImageFragment
import pdb.app.im.api.ChatIntentData
import pdb.app.im.api.CreateGroupBody
import pdb.app.im.api.GroupChatApi
import pdb.app.im.api.models.GroupInfo
import pdb.app.im.api.models.GroupMember
import pdb.app.im.api.models.GroupMember2
import pdb.app.im.api.models.RelatedSource
import pdb.app.network.Language
import unnamed.AppLogger
import unnamed.ChannelListLoader
import pdb.app.im.api.models.GroupRole
import pdb.app.im.api.ChatType
import unnamed.FieldState
import unnamed.ImManager
import unnamed.ImageUploader
import unnamed.LoadResult
import unnamed.LoadState
import unnamed.MemberItem
import unnamed.MemberOp
import unnamed.SilentException
import unnamed.catchError
import unnamed.channelUser
import unnamed.empty
import unnamed.handleError
import unnamed.mbtiLabel
import unnamed.orIfEmpty
import unnamed.reportError
import unnamed.toChannelFilter
import unnamed.toLoadResult

class ManageGroupInfoViewModel : UserViewModel() {
    /**
     * Identifies the group being managed; only switchGroup assigns it, and null or empty means a
     * group is being created, so the edit methods skip their server calls.
     */
    var cid: String? = null
        private set
    /**
     * Handle of the running avatar upload; processCrop cancels it before starting a new one, and
     * updateGroupInfo and loadGroupDetail join it when active so they see the uploaded avatar.
     */
    private var cropJob: Job? = null
    /**
     * Lets switchGroup tell that a load for the current cid is still running; fetchGroupDetail
     * replaces it with its own job, so a later switchGroup cancels that job instead.
     */
    private var memberJob: Job? = null
    private var searchReq: SearchReq? = null
    private var channelController: ChannelListLoader? = null
    /**
     * Set once the channel loader reports completion; after that getMemberFlow replays the cached
     * channels instead of loading again.
     */
    private var loaded = false
    /**
     * Paging cursor for the banned-user list; initialize clears it, and loadMoreMembers stops
     * requesting further pages when it is null or empty.
     */
    private var nextCursor: String? = null
    private val imageUploader = ImageUploader()
    private val api by lazy {
        ApiServiceProvider.getService(GroupChatApi::class.java)
    }
    private val cropResultFlow = MutableStateFlow<CropImageFragment.CropResult?>(null)
    val cropResult: StateFlow<CropImageFragment.CropResult?> = cropResultFlow
    /**
     * Filled by loadLanguages during init and returned by reference from getLanguages.
     */
    private val languages = arrayListOf<Language>()
    private val mutableUiState =
        MutableStateFlow<UiState>(UiState())
    val uiState: StateFlow<UiState> = mutableUiState

    /**
     * Picks the configured default language, if it is in the loaded list, through updateLanguage,
     * which also sends it to the server when cid is already set by then. If there is no configured
     * id or no match, language stays empty.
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
     * replay = 1 hands the latest request to a collector that starts later, and with DROP_OLDEST
     * tryEmit never fails, so a burst of keystrokes keeps only the newest requests.
     */
    private val searchChannel = MutableSharedFlow<SearchReq>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Cache of channels filled by the loader's success callback; getMemberFlow reuses it after
     * loading completes.
     */
    private val channels = arrayListOf<Channel>()
    /**
     * Each emission, even a repeated key, makes observeUserFlow restart getMemberFlow through
     * flatMapLatest; the buffer settings match searchChannel, so tryEmit never fails.
     */
    private val refreshChannel = MutableSharedFlow<Int>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Disband, leave and remove-member all report through the shared state field: loading, then
     * success(true) or error.
     */
    fun disbandGroup() {
        launch {
            updateUiState { it.copy(state = FieldState.loading()) }
            try {
                withContext(Dispatchers.IO) {
                    api.disbandGroup(cid.orEmpty())
                }.error.handleError()
                updateUiState { it.copy(state = FieldState.success(true)) }
            } catch (e: Throwable) {
                AppLogger.error(e = e)
                updateUiState {
                    it.copy(
                        state = FieldState.error()
                    )
                }
            }
        }
    }

    /**
     * Applies the transform to the current snapshot and publishes the result; StateFlow skips an
     * equal value, so a copy that changes nothing does not notify collectors.
     */
    private fun updateUiState(map: (UiState) -> UiState) {
        mutableUiState.value = map(mutableUiState.value)
    }

    /**
     * Only queues the request; observeMemberState does the filtering, so that method must be
     * collecting for a search to have any effect.
     */
    fun search(keyword: String, op: MemberOp) {
        searchChannel.tryEmit(SearchReq(keyword, op))
    }

    fun getLanguages() = languages

    /**
     * A cold flow: each collection makes a new request on the IO dispatcher, and handleError runs
     * before the data is emitted.
     */
    fun getGroupInfoFlow(groupId: String) = flow {
        val result = withContext(Dispatchers.IO) {
            api.getGroupInfo(groupId)
        }
        result.error.handleError()
        emit(result.data)
    }

    /**
     * Repeating the current cid is ignored while a load is running or after groupInfo has loaded,
     * so reopening the screen does not refetch. Any other call cancels the previous load and
     * stores the new cid.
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
        // A null or empty cid still replaces this.cid but starts no load, which puts the edit
        // methods into local-only mode.
        if (!cid.isNullOrEmpty()) {
            // 是群聊
            memberJob = launch {
                updateUiState {
                    it.copy(
                        groupInfo = FieldState.loading()
                    )
                }
                try {
                    // The first response fills both members and groupInfo at once.
                    // fetchGroupDetail then requests the group again by the returned cid() and
                    // refreshes only groupInfo.
                    val response = api.getGroupInfo(cid)
                    response.error.handleError()
                    val reports = withContext(Dispatchers.Default) {
                        response.data.members
                    }
                    updateUiState {
                        it.copy(
                            members = FieldState.success(reports),
                            groupInfo = FieldState.success(response.data.toLoadResult(LoadState.SUCCESS))
                        )
                    }
                    fetchGroupDetail(response.data.cid())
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
     * Collection only drives getMemberFlow; the channel list reaches the UI through the loader
     * callbacks, which rewrite managerList. Nothing happens until runSearch emits on
     * refreshChannel, and the scope ends with the owner's lifecycle.
     */
    fun observeUserFlow(userContext: UserContext, lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycleScope.launch {
            resetSelection()
            refreshChannel
                .flatMapLatest { getMemberFlow(userContext, lifecycleOwner) }
                .catchError()
                .collectLatest {

                }
        }
    }

    /**
     * All four member-list builders below share one pattern: use the loaded members now, or wait
     * for the first non-null list. A non-null empty list takes the waiting path but passes
     * filterNotNull at once, which leaves managerList empty.
     */
    fun applyMemberOp(op: MemberOp, lifecycleOwner: LifecycleOwner) {
        resetSelection()
        val state = uiState.value
        val memberList = state.members.value
        if (!memberList.isNullOrEmpty()) {
            updateUiState {
                it.copy(
                    memberType = FieldState(op.name),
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
                                memberType = FieldState(op.name),
                                managerList = members.filterEligibleMembers()
                            )
                        }
                    }
            }
        }
    }

    /**
     * Unlike its siblings, this method fills managerList with every member, admins, mods and the
     * current user included.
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

    /**
     * Keyword filtering: identical requests are dropped, and every distinct request is stored in
     * searchReq. The filter runs again only when the keyword changes, so a change of op alone does
     * not refilter.
     */
    fun observeMemberState(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycleScope.launch {
            searchChannel
                .distinctUntilChanged()
                .onEach { searchReq = it }
                .distinctUntilChangedBy { it.keyword }
                .flatMapLatest { req ->
                    flow {
                        // Filters a snapshot of the members at request time with a case-sensitive
                        // match on the user id. An empty keyword matches every member, because any
                        // string contains "". Members loaded later are not seen until the keyword
                        // changes.
                        emit(uiState.value.members.value.orEmpty().filter { member ->
                            member.user.id.contains(req.keyword)
                        })
                    }
                }
                .catchError()
                .collectLatest { result ->
                    updateUiState {
                        it.copy(searchMemberList = result)
                    }
                }
        }
    }

    /**
     * Passing false keeps the current user but still drops admins and mods. For example, [admin A,
     * self B, member C] gives [B, C] here and [C] from filterEligibleMembers().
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
     * Clearing the cursor and managerList first makes loadMoreMembers(true) start from the first
     * page on an empty list.
     */
    fun initialize(viewLifecycleOwner: LifecycleOwner) {
        viewLifecycleOwner.lifecycleScope.launch {
            nextCursor = null
            resetSelection()
            loadMoreMembers(true)
        }
    }

    fun leaveGroup(byReport: Boolean) {
        launch {
            updateUiState { it.copy(state = FieldState.loading()) }
            try {
                withContext(Dispatchers.IO) {
                    api.leaveGroup(cid.orEmpty(), byReport)
                }.error.handleError()
                updateUiState { it.copy(state = FieldState.success(true)) }
            } catch (e: Throwable) {
                AppLogger.error(e = e)
                updateUiState {
                    it.copy(
                        state = FieldState.error()
                    )
                }
            }
        }
    }

    /**
     * Emits loading only while no channels are cached, then waits for the first connection event
     * before loading. Once loaded is set, later collections emit the cached channels marked
     * NO_MORE and return without touching the loader.
     */
    fun getMemberFlow(userContext: UserContext, lifecycleOwner: LifecycleOwner) = flow {
        if (loaded) {
            emit(ChannelState(data = channels.toLoadResult(LoadState.NO_MORE)))
            return@flow
        }
        emit(
            if (channels.isEmpty())
                ChannelState.loading()
            else
                ChannelState.loaded()
        )
        // Wait until the chat client is ready before loading channels
        ImManager.connectionFlow().first()
        val controller = createChannelController(userContext, lifecycleOwner)
        controller.load()
        emit(ChannelState.loaded())
    }

    /**
     * Appends to the shared list instead of replacing it. English is the fallback only when the
     * config has no list at all; a present but empty list leaves no languages.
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
     * Without a cid this returns at once. A non-initial call also returns when there is no next
     * cursor, so the first page is always requested and later pages only while the server returns
     * a cursor.
     */
    suspend fun loadMoreMembers(isInit: Boolean) {
        val cid = cid ?: return
        if (!isInit && nextCursor.isNullOrEmpty()) {
            return
        }
        updateUiState {
            it.copy(
                state = FieldState.loading()
            )
        }
        runCatching {
            withContext(Dispatchers.IO) {
                api.banedUsers(cid, nextCursor).also { response ->
                    response.error.handleError()
                }
            }.data
        }.onFailure {
            updateUiState {
                it.copy(
                    state = FieldState.error()
                )
            }
        }.onSuccess {
            // Pages are appended to the current managerList: 20 items plus a page of 10 banned
            // users gives 30 items. That is why initialize resets the list first.
            nextCursor = it.cursor.nextCursor
            val list = buildList<Any> {
                addAll(uiState.value.managerList)
                addAll(it.result?.map { user -> MemberItem(user) } ?: emptyList())
            }
            updateUiState {
                it.copy(
                    managerList = list,
                    state = FieldState.success(true)
                )
            }
        }

    }

    /**
     * Reloads only groupInfo for the cid the server returned. The job is kept in memberJob so
     * switchGroup sees it as the active load.
     */
    private fun fetchGroupDetail(cid: String) {
        memberJob = launch {
            updateUiState {
                it.copy(
                    groupInfo = FieldState.loading()
                )
            }
            try {
                val response = api.getGroupInfo(cid)
                response.error.handleError(false, rethrowException = true)
                updateUiState {
                    it.copy(
                        groupInfo = FieldState.success(response.data.toLoadResult(LoadState.SUCCESS))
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
     * The cropped image is shown at once. After the upload, the item is replaced with one that
     * carries the metadata. An existing group then also gets the new avatar through
     * updateGroupInfo.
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
                    avatarResult = FieldState.success(cropResult, metadata)
                )
            }
            cid?.let { cid ->
                updateGroupInfo(cid, CreateGroupBody(avatar = metadata))
            }
        }
    }

    /**
     * The default key comes from the clock truncated to Int, but any emission restarts
     * getMemberFlow. For Unban, the next page of banned users is also requested, and it is skipped
     * if no cursor is left.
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
     * Returns the cached loader whatever arguments are passed, so the first caller's filter and
     * lifecycle owner stay in effect. The cache is cleared when that owner reaches DESTROYED, and
     * the next call builds a new loader.
     */
    private fun createChannelController(
        userContext: UserContext,
        lifecycleOwner: LifecycleOwner
    ): ChannelListLoader {
        val controller = channelController
        if (controller != null) {
            return controller
        }
        return ChannelListLoader(
            client = ChatClient.instance(),
            filter = userContext.getUserId().toChannelFilter(),
            userContext = userContext,
            onLoading = {

            },
            onLoadSuccess = {
                channels.clear()
                channels.addAll(it)
                updateMemberList()
            }
        ).apply {
            onComplete {
                loaded = true
                updateMemberList()
            }
            // The retry callback simply reloads with the same filter.
            onRetry {
                load()
            }
            observeLifecycle(lifecycleOwner)
        }.apply {
            channelController = this
            this@ManageGroupInfoViewModel.launch {
                lifecycleOwner.lifecycle.currentStateFlow.first { it == Lifecycle.State.DESTROYED }
                channelController = null
            }
        }
    }

    fun resetSelection() {
        updateUiState {
            it.copy(
                managerList = emptyList()
            )
        }
    }

    /**
     * Only clears the member search results, which the screen reads as null meaning no search is
     * shown.
     */
    fun clearError() {
        updateUiState {
            it.copy(
                searchMemberList = null
            )
        }
    }

    /**
     * Marks members as loading before the request starts. On success it refreshes both members and
     * groupInfo; on failure only members becomes an error.
     */
    fun refreshMembers() {
        val currentCid = cid ?: return
        updateUiState { it.copy(members = FieldState.loading()) }
        launch {
            try {
                val groupInfo = api.getGroupInfo(currentCid)
                groupInfo.error.handleError(false, rethrowException = true)
                val sortedMembers = withContext(Dispatchers.Default) {
                    groupInfo.data.members
                }
                updateUiState {
                    it.copy(
                        members = FieldState.success(sortedMembers),
                        groupInfo = FieldState.success(groupInfo.data.toLoadResult(LoadState.SUCCESS))
                    )
                }
            } catch (e: Throwable) {
                AppLogger.error(e = e)
                updateUiState {
                    it.copy(
                        members = FieldState.error()
                    )
                }
            }
        }
    }

    /**
     * Copies id, type and name of the chosen search result into the request model sent as the
     * group's related source.
     */
    private fun Router.SearchResult.toRelatedSource(): RelatedSource {
        return RelatedSource(
            id,
            type,
            name
        )
    }

    /**
     * Bans the member from the group by id and reports the outcome through the shared state field.
     */
    fun removeMember(member: GroupMember2) {
        launch {
            updateUiState { it.copy(state = FieldState.loading()) }
            try {
                withContext(Dispatchers.IO) {
                    api.banMember(cid ?: "", member.id)
                }.error.handleError()
                updateUiState { it.copy(state = FieldState.success(true)) }
            } catch (e: Throwable) {
                AppLogger.error(e = e)
                updateUiState {
                    it.copy(
                        state = FieldState.error()
                    )
                }
            }
        }
    }

    /**
     * Joining the upload first means the server call starts only after the avatar upload finishes.
     * Each edit sends a body with just one field set. Any failure, including from handleError,
     * ends in FieldState.error on state.
     */
    fun updateGroupInfo(id: String, body: CreateGroupBody) {
        launch {
            updateUiState { it.copy(state = FieldState.loading()) }
            try {
                // An avatar upload in progress has to finish first
                cropJob?.takeIf { it.isActive }?.join()
                val response = withContext(Dispatchers.IO) {
                    api.updateGroupInfo(id, body)
                }
                response.error.handleError()
                updateUiState { it.copy(state = FieldState.success(true)) }
            } catch (t: Throwable) {
                updateUiState {
                    it.copy(
                        state = FieldState.error()
                    )
                }
            }
        }
    }

    /**
     * Updates the local state right away and sends the change to the server only when a group is
     * being managed, that is, when cid is set.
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
                CreateGroupBody(language = groupLanguage.id)
            )
        }
    }

    /**
     * Same flow as updateLanguage: local state first, then the server call when cid is set.
     */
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
     * Creates the group from the collected fields. A missing avatar makes the !! throw, which
     * lands in onFailure and sets createState to error. SilentException failures skip reporting.
     * On success the new group's chat opens, marked as new.
     */
    fun loadGroupDetail() {
        launch {
            updateUiState { it.copy(createState = FieldState.loading()) }
            runCatching {
                cropJob?.takeIf { it.isActive }?.join()
                // Waits for any running upload first, so a remoteUrl set by it is used instead of
                // uploading again.
                val avatar = uiState.value.avatarResult.value!!
                // Upload the avatar first if it has no remote url yet
                var avatarUrl = avatar.remoteUrl
                if (avatar.remoteUrl.isNullOrEmpty()) {
                    avatarUrl = withContext(Dispatchers.IO) {
                        imageUploader.uploadImage(avatar.uri, avatar.imageType)
                    }
                }
                // Reads uiState again here, so edits made while the avatar was uploading are
                // included in the create request.
                val groupDetail = withContext(Dispatchers.IO) {
                    val state = uiState.value
                    api.createGroup(
                        CreateGroupBody(
                            name = state.name.value,
                            avatar = avatarUrl,
                            language = state.language.value?.id,
                            related = state.related.value?.toRelatedSource()
                        )
                    )
                }
                groupDetail.error.handleError()
                groupDetail.data
            }.onFailure { e ->
                if (e !is SilentException) {
                    e.reportError()
                }
                updateUiState { it.copy(createState = FieldState.error()) }
            }.onSuccess { info ->
                updateUiState { it.copy(createState = FieldState.success(true)) }
                ImManager.openChat(
                    ChatIntentData(
                        null,
                        info.groupChat.channelType,
                        info.groupChat.channelID,
                        null,
                        chatType = ChatType.GROUP,
                        groupId = info.groupChat.id,
                        isNewGroup = true
                    )
                )
            }
        }
    }

    /**
     * Does nothing until groupInfo holds loaded data, because the channel type and id come from
     * it. Failures are only reported; the UI state is not changed.
     */
    fun setMuted(isMuted: Boolean) {
        launch {
            val loadResult = uiState.value.groupInfo.value ?: return@launch
            val groupInfo = loadResult.data ?: return@launch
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
     * With no group yet the choice is only stored locally. Otherwise the switch shows loading
     * during the request, and a failure flags state as error and stores the opposite value. For
     * example, a failed request for true leaves isPublic as success(false).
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
                    api.setPublic(currentCid, isPublic).error.handleError()
                }
            }.onFailure {
                updateUiState {
                    it.copy(
                        state = FieldState.error()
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
     * Stores the chosen related item and, for an existing group, sends it right away as the
     * group's related source.
     */
    fun handleSearchResult(searchResult: Router.SearchResult) {
        updateUiState {
            it.copy(
                related = FieldState.success(searchResult)
            )
        }
        cid?.let { cid ->
            updateGroupInfo(cid, CreateGroupBody(related = searchResult.toRelatedSource()))
        }
    }

    /**
     * Drops admins and mods, and the current user too when excludeSelf is true; the order of the
     * other members is kept. An empty input gives an empty list.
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
     * Wraps every cached channel as a ChannelMember and replaces managerList, dropping whatever
     * member items it held.
     */
    private fun updateMemberList() {
        updateUiState {
            it.copy(
                managerList = channels.map { channel -> ChannelMember(channel) }
            )
        }
    }

    /**
     * The flags default from the keyword: "" gives isConfirm false and isCancelReq true, "ab" the
     * reverse. Both take part in data-class equality.
     */
    data class SearchReq(
        val keyword: String,
        val op: MemberOp,
        val isConfirm: Boolean = keyword.isNotEmpty(),
        val isCancelReq: Boolean = keyword.isEmpty(),
    )

    /**
     * Presents a chat channel as a GroupMember2 row. Equality depends only on the channel, because
     * user is a body property resolved once at construction and may be null.
     */
    data class ChannelMember(
        private val channel: Channel
    ) : GroupMember2 {
        private val user = channel.channelUser()

        override fun getId(): String {
            return channel.cid
        }

        /**
         * Uses the channel's image, and the channel user's image when the channel has none; with
         * no user it falls back to an empty string. getName follows the same rule.
         */
        override fun getCover(): String {
            return channel.image.orIfEmpty { user?.image ?: "" }
        }

        override fun getName(): String {
            return channel.name.orIfEmpty { user?.name ?: "" }
        }

        override fun getMbti(): String? {
            return user?.mbtiLabel()
        }
    }

    /**
     * Immutable snapshot of every screen field; each change goes through copy in updateUiState.
     */
    data class UiState(
        val avatarResult: FieldState<CropImageFragment.CropResult?> = FieldState.empty(),
        val name: FieldState<String> = FieldState.empty(),
        val related: FieldState<Router.SearchResult> = FieldState.empty(),
        val language: FieldState<Language> = FieldState.empty(),
        val createState: FieldState<Boolean> = FieldState.empty(),
        val memberType: FieldState<String> = FieldState(""),
        val members: FieldState<List<GroupMember>> = FieldState.empty(),
        val state: FieldState<Boolean> = FieldState.empty(),
        val groupInfo: FieldState<LoadResult<GroupInfo>> = FieldState.empty(),
        val muteState: FieldState<Boolean> = FieldState.empty(),
        val isPublic: FieldState<Boolean> = FieldState.empty(),
        val showRelateAlert: FieldState<Boolean> = FieldState.empty(),
        val managerList: List<Any> = emptyList(),
        val searchMemberList: List<Any>? = null,
        val unbanState: LoadState = LoadState.NONE,
    ) {
        /**
         * The create form needs a language, an avatar and a non-empty name. For example, a name of
         * "" keeps it false even when the other two are set.
         */
        val isSubmittable get() = language.value != null && avatarResult.value != null && !name.value.isNullOrEmpty()
    }
}
