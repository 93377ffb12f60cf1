package pdb.app.user

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.load.ImageHeaderParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.flow
import pdb.app.base.ui.PagingState
import pdb.app.repo.common.VoteType
import pdb.app.repo.post.Post
import unnamed.PostService
import pdb.app.repo.collections.Collection
import pdb.app.repo.user.PageItem
import unnamed.ActivityRepository
import pdb.app.im.api.ChatInfoData
import pdb.app.im.api.IMAPI
import unnamed.ErrorHandler
import unnamed.EventBusPoster
import unnamed.RepositoryExecutor
import pdb.app.base.common.Cache
import pdb.app.common.UserContext
import pdb.app.common.UserViewModel
import pdb.app.repo.collections.AllUserDefaultCollectionData
import pdb.app.repo.collections.DefaultCollections
import pdb.app.repo.irl.IRLFeed
import pdb.app.repo.user.UserData
import pdb.app.repo.user.UserInfo
import pdb.app.repo.user.Interest
import pdb.app.repo.user.Moment
import pdb.app.repo.user.UserInterestData
import unnamed.AiMention
import unnamed.ApiProvider
import unnamed.BizType
import unnamed.IRLStoryStore
import unnamed.ImageUploader2
import unnamed.showErrorToast
import unnamed.ChangeTracker
import unnamed.CollectionApi
import unnamed.IrlApi
import unnamed.InterestItem
import unnamed.InterestTag
import unnamed.IrlFeedViewModel
import unnamed.ListItem
import unnamed.LikeVoteOp
import unnamed.LoadState
import unnamed.ResultState
import unnamed.ImageProfileItem
import unnamed.AddProfileItem
import unnamed.ProfileCardItem
import unnamed.UserRepository
import unnamed.StoryCard
import unnamed.isFailed
import unnamed.localized
import unnamed.trackEvent
import unnamed.withValue

class HomeUserProfileViewModel : UserViewModel() {

    /** The log tag of the screen's pieces (handleError). */
    val TAG = "HomeUserProfileViewModel"

    /** The profile screen's parts; each remembers whether the screen has handled its last change. */
    data class UState(
        val momentsState: ChangeTracker<MomentState?> = ChangeTracker.createEmptyState(),
        val aiItems: ChangeTracker<List<ListItem>?> = ChangeTracker.createEmptyState(),
        val interests: ChangeTracker<List<InterestItem>?> = ChangeTracker.createEmptyState(),
        /** The user's Connect profile (stories, track, relation), once its preview loaded. */
        val irlFeed: IRLFeed? = null,
        /** The load state of that preview, as its result. */
        val irlState: ResultState<LoadState> = ResultState(),
        val showIRLStories: Boolean = false,
        val stories: ResultState<List<ProfileCardItem>>? = null,
        /** The id of a story the server turned down for its content, shown once to be replaced. */
        val irlContentBlock: ChangeTracker<String?> = ChangeTracker.createEmptyState(),
        val finish: ChangeTracker<Boolean?> = ChangeTracker.createEmptyState(),
    )

    /** The profile load's state (pull to refresh) and the last vote cast from a list. */
    data class UiState(
        val loadState: LoadState? = null,
        val likeVoteOp: LikeVoteOp? = null,
    )

    /** The moments loaded so far, and the state of the last load. */
    data class MomentState(
        val loadedPosts: List<Moment>,
        val isFirstPage: Boolean = true,
        val state: LoadState,
    )

    private val screenState = MutableStateFlow(UState())
    val screenStateFlow: StateFlow<UState> = screenState

    private val uiStateFlow = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = uiStateFlow

    val moments = mutableListOf<Moment>()

    /** The user's default folders (saved profiles and subcategories). */
    val userInfoState = MutableLiveData<DefaultCollections?>()

    private val collectionApi by lazy { ApiProvider.retrofit().create(CollectionApi::class.java) }
    private val chatRepo: IrlApi by lazy { StoryApiProvider() }

    private val currentUser = MutableStateFlow(ResultState<UserInfo>())

    /** The profile's user: the cached one first, then the server's. */
    val currentUserFlow: StateFlow<ResultState<UserInfo>> = currentUser

    val userRepository by lazy { UserRepository() }

    /** Uploads the pictures of a story (uploadStoryImpl). */
    val eventChannel get() = ImageUploader2()

    internal val chatRepository get() = chatRepo

    /** Loads [userId]'s profile again (after a block or unblock). */
    fun loadUserInfoAndSync(userId: String) = loadAndCacheProfile(userId)

    /** Loads [userId]'s default folders again (after a profile or subcategory was saved or unsaved). */
    fun refreshRecommendations(userId: String) = loadDefaultFolders(userId)

    /** Drops the moment [id] (an item removed elsewhere). */
    fun removeItemById(id: String) {
        if (moments.removeAll(MomentIdMatcher(id))) updateState(SetSuccessState2(this))
    }

    /**
     * Loads [userId]'s profile (cached copy first, then the server's, which is cached again) and
     * their Connect preview, whose stories show only when the user shows the Connect area.
     */
    fun loadAndCacheProfile(userId: String) {
        viewModelScope.launch {
            val key = "userProfile_$userId"
            withContext(Dispatchers.IO) { Cache.cacheLoad<UserData>(true, Cache.Type.RESPONSE, key) }?.let {
                currentUser.value = ResultState(it.userInfo, LoadState.SUCCESS)
            }
            val res = UserRepository().api.userInfo(userId)
            val user = res.data?.userInfo
            if (!res.error.isFailed() && user != null) {
                currentUser.value = ResultState.success(user)
                Cache.storeToCache(res.data, Cache.Type.RESPONSE, key)
                // The header's hobbies: the profile's interests as tags.
                ApplyInterests(this@HomeUserProfileViewModel)(user.interests.orEmpty().map(InterestToModel.INSTANCE))
            } else if (currentUser.value.result == null) {
                currentUser.value = ResultState(state = LoadState.ERROR)
            }
            applyUiStateUpdate(SetResultState(user != null))
            if (UserContext.isCurrentUser(userId)) followMyStoryFeed()
            updateState { it.copy(irlState = ResultState(LoadState.LOADING)) }
            val preview = chatRepo.getIrlPreview(userId)
            if (preview.error.isFailed()) {
                updateState { it.copy(irlState = ResultState(LoadState.ERROR)) }
                return@launch
            }
            val feed = preview.data?.profile
            updateState {
                it.copy(
                    irlFeed = feed,
                    irlState = ResultState(LoadState.SUCCESS),
                    showIRLStories = user?.showIRLArea != false && !feed?.irls.isNullOrEmpty(),
                    // The profile's own user gets the add-a-story card after their stories.
                    stories = ResultState.success(feed?.irls.orEmpty().map { story ->
                        ImageProfileItem(story.id, story, story.preview.picURL, hasMusic = feed?.track != null)
                    } + listOfNotNull(AddProfileItem(title = "").takeIf { UserContext.isCurrentUser(userId) })),
                )
            }
        }
    }

    private var myStoryFeedJob: Job? = null

    /**
     * My own stories tab follows my story feed (its view model, made here on first use) with my
     * Connect settings, so the stories I delete, edit or add show there.
     */
    private fun followMyStoryFeed() {
        if (myStoryFeedJob != null) return
        val irlFeed = userContext.getAttachmentOrCreate(IrlFeedViewModel::class.java)
        myStoryFeedJob = viewModelScope.launch {
            combine(irlFeed.feed.filterNotNull(), userContext.userConfigState.map { it.irlSettings }) { feed, settings -> feed to settings }
                .collect { ApplyFeedSettingsCoroutine(this@HomeUserProfileViewModel).run(it) }
        }
    }

    /** The story cards of [storyFeed] (full-size images when [fullScreen]), then the add-a-story card when the feed is mine. */
    fun buildStoryItemsFor(storyFeed: IRLFeed, fullScreen: Boolean): List<ProfileCardItem> =
        storyFeed.irls.orEmpty().map { story ->
            ImageProfileItem(story.id, story, (if (fullScreen) story.origin else story.preview).picURL, hasMusic = storyFeed.track != null)
        } + listOfNotNull(AddProfileItem(title = "").takeIf { UserContext.isCurrentUser(storyFeed.user.id) })

    /** The user's activity cards (their PDB page, community, personality, database). */
    val momentsFlow = MutableStateFlow(ResultState<List<PageItem>>())

    /** The folders the user made, as loaded page by page. */
    val interestFlow = MutableStateFlow(ResultState<List<Collection>>())

    /** The folders of [interestFlow], changed in place by the bus events (EventHandler). */
    val momentsList = mutableListOf<Collection>()
    val interestState get() = interestFlow

    init {
        // The folders and moments follow what is made, changed or deleted elsewhere (EventHandler).
        viewModelScope.launch { EventBusPoster.watch(action = EventHandler(this@HomeUserProfileViewModel)) }
    }

    /** The folders the user liked, as loaded page by page. */
    val aiFriendsFlow = MutableStateFlow(ResultState<List<Collection>>())

    /** The user's two default folders (saved profiles, saved subcategories) once loaded. */
    val userInfoFlow: Flow<DefaultCollections> get() = userInfoState.asFlow().filterNotNull()

    private var createdCursor: String? = null
    private var createdEnd = false
    private var likedCursor: String? = null
    private var likedEnd = false

    /**
     * Loads the next page of the folders [userId] made; the first page also loads their default
     * folders and activity cards, which the hobbies tab shows above the folders.
     */
    fun fetchCollectionPage(userId: String) {
        if (createdEnd || interestFlow.value.state == LoadState.LOADING) return
        val first = interestFlow.value.result == null
        interestFlow.value = interestFlow.value.copy(state = LoadState.LOADING)
        viewModelScope.launch {
            if (first) {
                loadDefaultFolders(userId)
                launch {
                    ActivityRepository().getActivities(userId).collect { momentsFlow.value = ResultState.success(it) }
                }
            }
            val res = collectionApi.listFolders(userId, "", "", createdCursor)
            if (res.error.isFailed()) {
                interestFlow.value = interestFlow.value.copy(state = LoadState.ERROR)
                return@launch
            }
            createdCursor = res.data.cursor.nextCursor
            createdEnd = res.data.cursor.isNoMore
            momentsList.addAll(res.data.results)
            interestFlow.value = ResultState.success(momentsList.toList())
        }
    }

    /** Loads the next page of the folders [userId] liked. */
    fun fetchFollowingPage(userId: String) {
        if (likedEnd || aiFriendsFlow.value.state == LoadState.LOADING) return
        aiFriendsFlow.value = aiFriendsFlow.value.copy(state = LoadState.LOADING)
        viewModelScope.launch {
            val res = collectionApi.listLikedFolders(userId, likedCursor)
            if (res.error.isFailed()) {
                aiFriendsFlow.value = aiFriendsFlow.value.copy(state = LoadState.ERROR)
                return@launch
            }
            likedCursor = res.data.cursor.nextCursor
            likedEnd = res.data.cursor.isNoMore
            aiFriendsFlow.value = ResultState.success(aiFriendsFlow.value.result.orEmpty() + res.data.result.orEmpty())
        }
    }

    /** Lets a failed load of the made folders be tried again. */
    fun resetMomentsState() {
        interestFlow.value = interestFlow.value.copy(state = LoadState.NONE)
    }

    /** Lets a failed load of the liked folders be tried again. */
    fun resetFeedState() {
        aiFriendsFlow.value = aiFriendsFlow.value.copy(state = LoadState.NONE)
    }

    /** Loads the AI friends [userId] follows into the screen state ([UState.aiItems]). */
    fun observeUserMoments(userId: String) {
        viewModelScope.launch {
            val res = UserRepository().api.followedAIFriends(userId)
            if (!res.error.isFailed()) {
                updateState(SetAiItems(res.data.result.orEmpty()))
            }
        }
    }

    private val postService by lazy { ApiProvider.retrofit().create(PostService::class.java) }
    private var momentsCursor: String? = null
    private var momentsEnd = false

    /**
     * Loads the next page of [userId]'s moments (from the first when [reset]) into [moments]; the
     * list shows through [UState.momentsState], the page's load state through the returned flow.
     */
    fun loadMoments(userId: String, reset: Boolean = false): Flow<PagingState> = flow {
        if (reset) {
            momentsCursor = null
            momentsEnd = false
        }
        if (momentsEnd) {
            emit(PagingState(null, if (moments.isEmpty()) LoadState.EMPTY else LoadState.NO_MORE))
            return@flow
        }
        updateState(SetLoadingState(this@HomeUserProfileViewModel))
        val res = UserRepository().api.userMoments(userId, momentsCursor)
        if (res.error.isFailed()) {
            updateState(SetErrorState2(this@HomeUserProfileViewModel))
            emit(PagingState(null, LoadState.ERROR))
            return@flow
        }
        val page = res.data.result.orEmpty().onEach { it.parseTarget() }
        if (reset) moments.clear()
        moments.addAll(page)
        momentsCursor = res.data.cursor.nextCursor
        momentsEnd = momentsCursor.isNullOrEmpty()
        updateState(SetSuccessState2(this@HomeUserProfileViewModel))
        emit(PagingState(page, LoadState.fromOffset(moments.size, momentsEnd)))
    }

    /** Votes [voteType] on a moment's post; the row shows it at once and goes back when the call fails. */
    fun vote(boardId: String, postId: String, keyword: String?, position: Int, voteType: VoteType) =
        sendVote(postId, keyword, position, voteType, VoteType.Unlike) { postService.votePost(boardId, postId, voteType) }

    /** Takes back the [voteType] vote on a moment's post. */
    fun cancelVote(boardId: String, postId: String, keyword: String?, position: Int, voteType: VoteType) =
        sendVote(postId, keyword, position, VoteType.Unlike, voteType) { postService.cancelVotePost(boardId, postId, voteType) }

    private fun sendVote(postId: String, keyword: String?, position: Int, shown: VoteType, previous: VoteType, call: suspend () -> pdb.app.network.Result<*>) {
        viewModelScope.launch {
            applyUiStateUpdate { it.copy(likeVoteOp = LikeVoteOp(postId, shown, position, keyword)) }
            val failed = runCatching { call().error.isFailed() }.getOrDefault(true)
            if (failed) applyUiStateUpdate { it.copy(likeVoteOp = LikeVoteOp(postId, previous, position, keyword)) }
        }
    }

    /** Takes moment [momentId] off [userId]'s moments (the post itself stays). */
    fun hideMoment(userId: String, momentId: String) {
        viewModelScope.launch {
            if (!UserRepository().api.hideMoment(userId, momentId).error.isFailed()) {
                moments.removeAll(MomentIdMatcher(momentId))
                updateState(SetSuccessState2(this@HomeUserProfileViewModel))
            }
        }
    }

    /** Deletes the moment's [post] and, once the server has, the moment [momentId]. */
    fun deleteMoment(post: Post, position: Int, userId: String, momentId: String) {
        viewModelScope.launch {
            if (!postService.deletePost(post.boardId(), post.id()).error.isFailed()) {
                moments.removeAll(MomentIdMatcher(momentId))
                updateState(SetSuccessState2(this@HomeUserProfileViewModel))
            }
        }
    }

    /** The chat that the profile's hi button asked for: set once (ChatLaunchHandler opens it), then reset. */
    val loadState = MutableLiveData<ResultState<ChatInfoData>>()

    /** The profile's share link (ShareLinkCoroutine): the server's, or one built from the user's id. */
    var collectionId: String? = null

    /** Asks the server for the chat with the profile's user; a refused start goes through handleError. */
    fun startChatWithUser() {
        val userId = currentUser.value.result?.id() ?: return
        viewModelScope.launch {
            try {
                val res = RepositoryExecutor.execute<IMAPI, _> { createChat(IMAPI.StartChatBody(userId, "user_profile")) }
                ErrorHandler.throwIfError(res.error)
                with(ChatInfoCollector) { handleChatInfo(res.data) }
            } catch (e: Throwable) {
                with(HandleErrorCoroutine) { handleError(e) }
            }
        }
    }

    /** Blocks [userId] for the current user, then shows the profile as the server has it. */
    fun blockUser(userId: String) {
        viewModelScope.launch {
            val res = UserRepository().blockUser(UserContext.currentUserId(), userId)
            if (!ErrorHandler.handle(res.error)) loadAndCacheProfile(userId)
        }
    }

    /** Follows [item] for [uid] (unfollows when already following), then shows the profile as the server has it. */
    fun followUser(uid: String, item: UserInfo) {
        viewModelScope.launch {
            UserRepository().followUser(uid, item, -1) ?: return@launch
            loadAndCacheProfile(item.id())
        }
    }

    /** Drops the moments of a post removed elsewhere. */
    fun removeMomentOfPost(postId: String) {
        if (moments.removeAll { (it.requireTarget<Any?>() as? Post)?.id() == postId }) {
            updateState(SetSuccessState2(this))
        }
    }

    fun updateState(transform: (UState) -> UState) {
        screenState.value = transform(screenState.value)
    }

    fun postScreenUpdate(transform: (UState) -> UState) = updateState(transform)

    fun applyUiStateUpdate(transform: (UiState) -> UiState) {
        uiStateFlow.value = transform(uiStateFlow.value)
    }

    /** Shows the profile as loading, then loads it again (pull to refresh, first show). */
    fun setUserLoadingAndLoad(userId: String) {
        applyUiStateUpdate(pdb.app.user.SetLoadingState)
        loadAndCacheProfile(userId)
    }

    fun loadDefaultFolders(userId: String) {
        viewModelScope.launch {
            // The cache key includes the user id, so each user's folders are cached separately.
            val key = "userDefaultFolders_$userId"
            // show the cached folders first, then refresh them from the server
            val data = withContext(Dispatchers.IO) {
                // The cache read runs on the IO dispatcher so the disk access stays off the
                // calling thread.
                Cache.cacheLoad<AllUserDefaultCollectionData>(
                    true,
                    Cache.Type.RESPONSE,
                    key,
                )
            }
            if (data != null) {
                userInfoState.setValue(data.collections)
            }
            // If this request fails, any cached folders stay on screen and the cache is left as it
            // was; with no cache and a failed request the state is never set.
            val res = collectionApi.getUserDefaultFolders(userId)
            if (!res.error.isFailed()) {
                userInfoState.setValue(res.data.collections)
                // The whole response data is stored under the same key that is read above, so the
                // next load shows these folders first.
                Cache.storeToCache(
                    res.data,
                    Cache.Type.RESPONSE,
                    key,
                )
            }
        }
    }

    class SetLoadingState(private val viewModel: HomeUserProfileViewModel) :
        Function1<UState, UState> {
        override fun invoke(updateState: UState): UState {
            // toList() takes a copy, so later changes to moments do not alter the list already
            // placed in the state.
            return updateState.copy(
                momentsState = updateState.momentsState.withValue(
                    MomentState(viewModel.moments.toList(), state = LoadState.LOADING)
                )
            )
        }
    }

    class MomentIdMatcher(private val momentId: String) :
        Function1<Moment, Boolean> {

        /**
         * invoke() delegates here, so the matcher can also be called by name.
         */
        fun matches(moment: Moment): Boolean {
            return moment.id == momentId
        }
        override fun invoke(moment: Moment): Boolean {
            return matches(moment)
        }
    }

    class SetSuccessState2(private val viewModel: HomeUserProfileViewModel) :
        Function1<UState, UState> {
        override fun invoke(updateState: UState): UState {
            return updateState.copy(
                momentsState = updateState.momentsState.withValue(
                    MomentState(viewModel.moments.toList(), state = LoadState.SUCCESS)
                )
            )
        }
    }

    class SetErrorState2(private val viewModel: HomeUserProfileViewModel) :
        Function1<UState, UState> {
        override fun invoke(updateState: UState): UState {
            return updateState.copy(
                momentsState = updateState.momentsState.withValue(
                    MomentState(viewModel.moments.toList(), state = LoadState.ERROR)
                )
            )
        }
    }

    class SetLoadingStateJ(private val viewModel: HomeUserProfileViewModel) :
        Function1<UState, UState> {
        override fun invoke(updateState: UState): UState {
            return updateState.copy(
                momentsState = updateState.momentsState.withValue(
                    MomentState(viewModel.moments.toList(), state = LoadState.LOADING)
                )
            )
        }
    }

    class MomentIdMatcherJ(private val momentId: String) :
        Function1<Moment, Boolean> {
        override fun invoke(moment: Moment): Boolean {
            return moment.id == momentId
        }
    }

    class SetSuccessStateJ(private val viewModel: HomeUserProfileViewModel) :
        Function1<UState, UState> {
        override fun invoke(updateState: UState): UState {
            return updateState.copy(
                momentsState = updateState.momentsState.withValue(
                    MomentState(viewModel.moments.toList(), state = LoadState.SUCCESS)
                )
            )
        }
    }

    class SetErrorStateK(private val viewModel: HomeUserProfileViewModel) :
        Function1<UState, UState> {
        override fun invoke(updateState: UState): UState {
            return updateState.copy(
                momentsState = updateState.momentsState.withValue(
                    MomentState(viewModel.moments.toList(), state = LoadState.ERROR)
                )
            )
        }
    }

    /** Uploads again a story whose upload failed, from the picture it was made of. */
    fun uploadStoryItem(storyCard: StoryCard) {
        val uri = storyCard.story.localUri ?: return
        viewModelScope.launch {
            try {
                val uploader = ImageUploader2()
                val origin = uploader.uploadImage(uri, ImageHeaderParser.ImageType.JPEG, BizType.IRLOrigin)
                val preview = uploader.uploadImage(uri, ImageHeaderParser.ImageType.JPEG, BizType.IRLPreview)
                val store = UserContext.current().requireAttachment(IRLStoryStore::class.java)
                store.update(store.saveStory(null, origin, preview, emptyList(), false).data)
            } catch (e: Throwable) {
                e.showErrorToast()
            }
        }
    }

    fun deleteStoryCard(storyCard: StoryCard) {
        viewModelScope.launch {
            // temporary stories exist only locally, so they are just removed from the feed
            if (storyCard.story.isTemp()) {
                // The `!!` throws if the provider has no feed view model.
                val irlFeedVM = userContext.getAttachment(IrlFeedViewModel::class.java)!! as IrlFeedViewModel
                irlFeedVM.removeStory(storyCard.story)
                return@launch
            }
            // A failed delete only shows the error; the event is not tracked and the story stays
            // in the feed.
            val res = chatRepo.deleteIrl(storyCard.id)
            if (ErrorHandler.handle(res.error)) return@launch
            trackEvent("deleteIRL")
            val irlFeedVM = userContext.getAttachment(IrlFeedViewModel::class.java)!! as IrlFeedViewModel
            irlFeedVM.removeStory(storyCard.story)
        }
    }

    class AiIdMatcher(private val id: String) :
        Function1<ListItem, Boolean> {
        override fun invoke(ai: ListItem): Boolean {
            // Items that are not AiMention give null here, which never equals the String id, so
            // they never match.
            return (ai as? AiMention)?.id == id
        }
    }

    class SetAiItems(private val items: List<ListItem>) :
        Function1<UState, UState> {
        override fun invoke(updateState: UState): UState {
            return updateState.copy(
                aiItems = updateState.aiItems.withValue(items)
            )
        }
    }

    class SetAiItemsO(private val items: List<ListItem>) :
        Function1<UState, UState> {
        override fun invoke(updateState: UState): UState {
            return updateState.copy(
                aiItems = updateState.aiItems.withValue(items)
            )
        }
    }

    /**
     * Holds no state, so the one shared INSTANCE serves every caller.
     */
    class InterestToModel private constructor() : Function1<Interest, InterestTag> {

        override fun invoke(interest: Interest): InterestTag {
            return InterestTag(
                interest.tag,
                interest.tagI18n?.localized() ?: interest.tag,
                interest.isCommon
            )
        }

        companion object {
            val INSTANCE = InterestToModel()
        }
    }

    class ApplyInterests(private val viewModel: HomeUserProfileViewModel) :
        suspend (List<InterestItem>) -> Unit {
        override suspend fun invoke(list: List<InterestItem>) {
            viewModel.updateState(SetInterests(list))
        }
    }

    class SetInterests(private val interests: List<InterestItem>) :
        Function1<UState, UState> {
        override fun invoke(updateState: UState): UState {
            return updateState.copy(
                interests = updateState.interests.withValue(interests)
            )
        }
    }

    class InterestFlow(private val flow: Flow<UserInterestData>) : Flow<List<Interest>> {
        override suspend fun collect(collector: FlowCollector<List<Interest>>) {
            flow.collect(InterestListCollector(collector))
        }
    }

    class InterestListCollector(private val collector: FlowCollector<List<Interest>>) :
        FlowCollector<UserInterestData> {
        override suspend fun emit(value: UserInterestData) {
            // A null result is emitted as an empty list, so downstream collectors always receive a
            // non-null list.
            collector.emit(value.result ?: emptyList())
        }
    }
}
