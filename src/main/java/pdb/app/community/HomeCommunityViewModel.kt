/*
 * View model for the home community tab that hands nearly all feed work to one HomeFeedViewModel
 * and exposes its feed controllers and state flows. The refresh and loadBoards methods keep their
 * coroutines in refreshJob and guideJob, so a non-forced call is dropped while the same load is
 * still running. showGuideIfNeeded makes sure the onboarding data is stored, then shows the
 * create-post guide at most once per process. UI fields live in one UiState flow that changes only
 * through emitUiState.
 */
package pdb.app.community

import unnamed.FeedListController
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import pdb.app.common.UserContext
import pdb.app.network.RegionWordingConfig
import pdb.app.profilebase.post.BasePostCommentViewModel
import pdb.app.repo.auth.OnBoarding
import unnamed.ApiProvider
import unnamed.AppLogger
import unnamed.CmsManager
import unnamed.HomeFeedViewModel
import unnamed.JoinBoardBusEvent
import unnamed.LoadState
import unnamed.OnBoardingService
import unnamed.doOnResume
import unnamed.FeedEvent
import unnamed.isFailed

private const val TAG = "HomeCommunityViewModel"

class HomeCommunityViewModel : BasePostCommentViewModel() {

    /**
     * Holds the boards-feed load started by refresh.
     */
    private var refreshJob: Job? = null
    /**
     * Holds the followed-boards load started by loadBoards, despite its name.
     */
    private var guideJob: Job? = null

    companion object {
        /**
         * Kept in the companion, so every instance shares it; once true, the guide is never shown
         * again while the process lives.
         */
        private var isGuideShown = false
    }

    private val repository: HomeFeedViewModel = HomeFeedViewModel()

    val followingFlow
        get() = repository.followingFeed

    val regionFlow
        get() = repository.localFeed

    /** The controller of the Explore (trending) page. */
    fun trendingFeed(): FeedListController = repository.trendingFeed

    /** The controller of the Following page. */
    fun followingFeed(): FeedListController = repository.followingFeed

    /** The controller of the nearby (region) page. */
    fun localFeed(): FeedListController = repository.localFeed

    val communityFlow
        get() = repository.trendingFeed

    /**
     * Unlike the getters around it, this is read once when the view model is built.
     */
    val userFlow = repository.followingFeed

    val refreshFlow
        get() = repository.homeFeeds()

    val feedFlow
        get() = repository.boardsFeed

    val locateState: MutableStateFlow<LoadState> = MutableStateFlow(LoadState.NONE)

    val errorState = repository.followingState

    val posts = repository.boardsState

    data class UiState(
        val regionWordingConfig: RegionWordingConfig? = null,
        val locateState: LoadState = LoadState.NONE,
    )

    val guideState = repository.followingState

    val uiState = MutableStateFlow(UiState())

    val uiStateFlow: StateFlow<UiState> = uiState

    fun emitUiState(block: UiState.() -> UiState) {
        // The block works on the current value, so emitUiState { copy(locateState =
        // LoadState.SUCCESS) } replaces only that field.
        uiState.value = uiState.value.block()
    }

    //检查用户的引导流程完成情况
    fun showGuideIfNeeded(
        lifecycleOwner: LifecycleOwner,
        showCreatePostGuide: () -> Unit,
    ) {
        // Read once before launching, so the fetch, the store and the guide check all use the same
        // user.
        val userId = UserContext.currentUserId()

        launch {
            if (!OnBoarding.isCommunityStored(userId)) {
                // With the toast suppressed, a failed fetch ends the coroutine and no guide is
                // shown.
                val result = ApiProvider.retrofit().create(OnBoardingService::class.java).fetchOnBoarding()
                    .takeIf { !isFailed(it.error, showToast = false) } ?: return@launch
                result.data.onBoarding.storeCommunity(userId)
            }

            // Checked early so no delay or resume callback is set up when the guide has already
            // appeared.
            if (isGuideShown) return@launch

            delay(350)

            lifecycleOwner.lifecycle.doOnResume {
                // Checked again inside the callback, because another instance may have shown the
                // guide during the delay.
                if (!isGuideShown && OnBoarding.shouldShowCreatePostGuide(userId)) {
                    showCreatePostGuide()
                    isGuideShown = true
                }
            }
        }
    }

    //刷新
    fun refresh(isRefreshing: Boolean = false) {
        if (isRefreshing) {
            // Captured before cancelling, because after cancel isActive is false and the running
            // boards load could not be detected.
            val boardsLoading = guideJob?.isActive == true
            refreshJob?.cancel()
            guideJob?.cancel()
            // Restarts the boards load as a non-forced call, so paging state is kept.
            if (boardsLoading) loadBoards()
        }

        //避免重复调用
        if (refreshJob?.isActive == true) return

        refreshJob = launch {
            feedFlow
                .load(this, UserContext.currentUserId(), isRefreshing)
        }
    }

    //加载板块
    fun loadBoards(isRefreshing: Boolean = false) {
        if (isRefreshing) {
            // Clears the no-more flag so paging can fetch again from the start.
            repository.setBoardNoMore(false)
            guideJob?.cancel()
        }

        //避免重复调用
        if (guideJob?.isActive == true) return

        guideJob = launch {
            fetchPosts(UserContext.currentUserId())
                .onEach {
                    // Copies each emission's load state into locateState.
                    locateState.value = it.loadState
                }
                .collect()
        }
    }

    /** The boards row of the home tab: the followed boards loaded so far. */
    fun boardsFlow(): StateFlow<List<FeedEvent>> = repository.boardsState

    /** Loads the next page of followed boards (the row's end was reached). */
    fun loadMoreBoards() = loadBoards()

    //获取用户板块
    fun fetchPosts(userId: String) = repository.followedBoards(userId)

    //获取关注流
    fun fetchUserBoards() = repository.followingFeeds(UserContext.currentUserId())

    //获取区域
    fun fetchRegions() = repository.regionFeeds()

    fun selectBoard(boardId: String) {
        repository.setBoardCursor(boardId)
    }

    fun onEvent(event: JoinBoardBusEvent) {
        repository.onBoardEvent(event)
    }

    fun resetUiState() {
        reloadData()
        // Reloads the region feed and then sets locateState to SUCCESS at once, without waiting
        // for that load.
        emitUiState { copy(locateState = LoadState.SUCCESS) }
    }

    //重新加载首页的全部
    fun loadAll() {
        repository.resetBoardFeed()

        launch {
            try {
                CmsManager.refreshBanner(userContext.getUserId())
            } catch (e: Throwable) {
                // Banner errors are only logged; the separate launch below is not affected by
                // them.
                AppLogger.error(TAG, e)
            }
        }

        launch {
            repository.loadAwardPost()
        }
    }

    fun clearCache() {
        repository.resetFollowingFeed()
    }

    fun reloadData() {
        repository.resetRegionFeed()

        launch {
            repository.loadSecondAwardPost()
        }
    }

}
