/*
 * Holds the state of a paged home feed of profiles and publishes it through three StateFlows: the
 * item list, a one-shot UiEvent and a longer-lived UiState. loadFeeds pulls pages from IRLApi
 * keyed by focusedId, appends them to feedItems, keeps a LoadingFeedItem at the end while more
 * pages exist, and publishes a copy of the list. initFeeds must run first: it starts the first
 * load and the collectors that reload the feed, track pro status, toggle the add-your-story block
 * and resend coin-gated replies. Replies, blocks, reports and feeling changes run in launched
 * coroutines, doing network work on Dispatchers.IO and setting isLoading before and after.
 */
package pdb.app.user.irl

import android.content.Context
import android.net.Uri
import androidx.collection.ArraySet
import androidx.lifecycle.launch
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage
import pdb.app.base.ui.BaseViewModel
import pdb.app.common.UserContext
import pdb.app.network.Result
import pdb.app.repo.irl.IRLCommentResult
import pdb.app.repo.irl.IRLCommentUpgrade
import pdb.app.repo.irl.IRLFeed
import pdb.app.repo.irl.Story
import pdb.app.repo.user.FeelingStatus
import pdb.app.user.irl.feed.InputPanel
import pdb.app.wording.R
import unnamed.Analytics
import unnamed.AppLogger
import unnamed.AppPreferences
import unnamed.CoinGetEvent
import unnamed.CoinScene
import unnamed.EventBus
import unnamed.FeedItem
import unnamed.FeelingApi
import unnamed.IRLApi
import unnamed.IRLRepository
import unnamed.IrlFeedViewModel
import unnamed.IdGenerator
import unnamed.LoadState
import unnamed.LoadingFeedItem
import unnamed.OptionImpl
import unnamed.PageTurn
import unnamed.PendingReply
import unnamed.ProfileFeed
import unnamed.ProfileStory
import unnamed.ReportApi
import unnamed.ServiceFactory
import unnamed.StateValue
import unnamed.appContext
import unnamed.handleError
import unnamed.report
import unnamed.ErrorHandler
import unnamed.toImageModel
import unnamed.UserApi
import pdb.app.repo.user.UserId

class HomeFeedsViewModel : BaseViewModel() {

  /**
   * Every updateEvent call in this class builds a brand-new UiEvent, so any field a call leaves
   * out falls back to null or off. The token defaults to the creation time, which makes two events
   * with the same fields unequal, so the StateFlow still emits the second one.
   */
  data class UiEvent(
    val replySuccessPosition: Int? = null,
    val isLoading: Boolean? = null,
    val isReportSuccess: Boolean? = null,
    val isNoMore: Boolean? = null,
    val loadMoreSuccess: Boolean? = null,
    val initLoadState: LoadState? = null,
    val replyBadWord: String? = null,
    val token: Long = System.currentTimeMillis(),
    val blockSuccess: StateValue<Boolean> = StateValue.off(),
    val isProUser: StateValue<Boolean> = StateValue.off(),
    val irlCommentUpgrade: IRLCommentUpgrade? = null,
    val irlLikeUpgrade: IRLCommentUpgrade? = null,
    val resetToFirst: Boolean? = null,
    val goNextPage: PageTurn? = null,
    val showBeFriends: Pair<String, String>? = null
  )

  /**
   * Unlike UiEvent, this is changed through copy in updateUiStateFlow, so fields that a call
   * leaves out keep their earlier values.
   */
  data class UiState(
    val showIRLGuideForOldUser: StateValue<Boolean> = StateValue.off(),
    val showNoIRLBlock: StateValue<Boolean> = StateValue.off(),
    val attractiveProfile: StateValue<IRLFeed> = StateValue.off(),
  )

  private val irlRepository: IRLRepository =
    UserContext.getOrRestoreContext()
      .getAttachmentOrCreate(IRLRepository::class.java)

  /**
   * Page key passed to loadFeeds: null asks for the first page, each load stores page.nextKey
   * here, and resetFeeds clears it.
   */
  private var focusedId: String? = null
  /**
   * Kept so that loadFeeds can ignore calls while a load is running, and so that resetFeeds can
   * cancel it.
   */
  private var loadJob: Job? = null

  // 刷新状态
  var isRefreshing = false
    private set

  // 预加载距离
  private var preloadDistance: Int = 0

  // 当前位置
  private var currentPosition: Int = 0

  // 当前Id
  private var currentFeedId: String? = null

  private val feedRepository by lazy { ServiceFactory.retrofit().create(IRLApi::class.java) }

  /**
   * Users whose story view was already queued to the tracker in this view model, so
   * recordStoryView enqueues each user at most once.
   */
  private val viewedStoryUserIds = ArraySet<String>()
  /**
   * Set after viewing an item from the large region, so the first non-region item after it shows
   * the no-region toast once.
   */
  private var hasRegionFeed = false

  /**
   * 事件处理状态
   */
  private val eventState: MutableStateFlow<UiEvent> = MutableStateFlow(UiEvent())

  /**
   * 事件处理流
   */
  val eventFlow: StateFlow<UiEvent> = eventState

  /**
   * 界面状态
   */
  private val uiState: MutableStateFlow<UiState> = MutableStateFlow(UiState())

  /**
   * 界面状态流
   */
  val uiStateFlow: StateFlow<UiState> = uiState

  // 当前Feed列表
  private val feedItems = mutableListOf<FeedItem>()

  private val pendingKeys = ArraySet<String>()

  private val profileFeeds = mutableListOf<ProfileFeed>()

  /**
   * A reply refused for lack of coins, kept until a matching CoinGetEvent arrives in the EventBus
   * watcher in initFeeds.
   */
  private var pendingReply: PendingReply? = null

  /**
   * Receives a copy of feedItems each time, so later changes to feedItems do not alter a list that
   * collectors already hold.
   */
  private val feedListState: MutableStateFlow<List<FeedItem>> = MutableStateFlow(emptyList())
  val feedListFlow: StateFlow<List<FeedItem>> = feedListState

  var selectedIndex: Int = 0

  fun getFeedListSnapshot(): List<ProfileFeed> = profileFeeds.toList()

  /**
   * 获取当前Item
   */
  fun getCurrentItem(): FeedItem? {
    // getOrNull gives null instead of throwing when the index is out of range, for example when
    // the list is empty.
    return feedItems.getOrNull(selectedIndex)
  }

  /**
   * 获取下一个Item
   */
  fun getNextItem(): FeedItem? {
    return feedItems.getOrNull(selectedIndex + 1)
  }

  /**
   * 根据位置获取Item
   */
  fun selectItem(item: Int): FeedItem? {
    // The index is stored without a bounds check; an out-of-range value returns null but stays
    // selected.
    selectedIndex = item
    return feedItems.getOrNull(selectedIndex)
  }

  /**
   * 根据Id选中并获取Item
   */
  fun findPositionById(id: String): FeedItem? {
    // When no item has the id, the selection is left as it was and the item already selected is
    // returned.
    val position = feedItems.indexOfFirst { it.id == id }
    if (position >= 0) {
      selectedIndex = position
    }
    return feedItems.getOrNull(selectedIndex)
  }

  /**
   * 下一个
   */
  fun moveNext(): FeedItem? {
    // Stops at the last item: with 5 items and index 4, the index stays 4 and item 4 is returned
    // again.
    if (selectedIndex + 1 < feedItems.size) {
      selectedIndex++
    }
    return feedItems.getOrNull(selectedIndex)
  }

  /**
   * 上一个
   */
  fun movePrevious(): FeedItem? {
    // Stops at the first item, so index 0 stays 0.
    if (selectedIndex - 1 >= 0) {
      selectedIndex--
    }
    return feedItems.getOrNull(selectedIndex)
  }

  /**
   * 是否需要后续加载相关内容
   */
  /** Whether the profile at [position] may be shown again: rewinding is for premium users, as onRewindClick checks. */
  fun canGoBack(position: Int): Boolean = UserContext.isPremium()

  /**
   * True when fewer than 3 items remain from the selection to the end, counting the trailing
   * loading item: with 10 items and index 8, 10 - 8 = 2, which is true.
   */
  fun needsMoreItems(): Boolean {
    return feedItems.size - selectedIndex < 3
  }

  /**
   * 尝试增加ProfileFeed
   */
  fun tryAddProfileFeed(profileFeed: ProfileFeed) {
    // While the list holds 100 entries or fewer, the duplicate check and the add happen at once.
    // Beyond that, the id search runs on a snapshot on Dispatchers.Default, and the live list is
    // checked again before adding, because another add may have landed meanwhile. A duplicate id
    // is ignored either way.
    if (profileFeeds.size <= 100) {
      val feedId2 = profileFeeds.firstOrNull { it.id == profileFeed.id }
      if (feedId2 != null) return
      profileFeeds.add(profileFeed)
      return
    }
    launch {
      val snapshot = profileFeeds.toList()
      val isExists = withContext(Dispatchers.Default) {
        snapshot.any { it.id == profileFeed.id }
      }
      if (isExists || profileFeeds.any { it.id == profileFeed.id }) return@launch
      profileFeeds.add(profileFeed)
    }
  }

  /**
   * 清除掉末尾的加载Item
   */
  private fun removeLoadingItem() {
    // Only a trailing LoadingFeedItem is removed; placeholders elsewhere in the list are left
    // alone.
    if (feedItems.lastOrNull() is LoadingFeedItem) {
      feedItems.removeLast()
    }
  }


  fun tryOpenStory(profile: ProfileFeed, story: Story): Boolean {
    // A locked profile returns false and sends no request. Otherwise true is returned at once,
    // before likeStory answers, and its data arrives later as irlLikeUpgrade.
    if (profile.isLocked()) return false
    launch {
      val result = withContext(Dispatchers.IO) {
        feedRepository.likeStory(profile.id, story)
      }
      updateEvent { UiEvent(irlLikeUpgrade = result.data) }
    }
    return true
  }

  /**
   * Copies the picked image from the uri into a cache file named with the current time, then sends
   * that file as the story reply. The position is echoed back in replySuccessPosition on success.
   */
  fun saveStoryImage(context: Context, profileStory: ProfileStory, uri: Uri, position: Int) {
    Analytics.track("meetStoryReply") { mapOf("storyId" to profileStory.id) }
    launch {
      updateEvent { UiEvent(isLoading = true) }
      var tempFile: File? = null
      try {
        withContext(Dispatchers.IO) {
          val target = File(context.cacheDir, "story_reply_${System.currentTimeMillis()}")
          tempFile = target
          context.contentResolver.openInputStream(uri)?.use { input ->
            target.outputStream().use { input.copyTo(it) }
          }
          feedRepository.replyImage(profileStory.id, target)
        }
        updateEvent { UiEvent(replySuccessPosition = position, isLoading = false) }
      } catch (error: Throwable) {
        error.handleError()
        updateEvent { UiEvent(isLoading = false) }
      } finally {
        // Runs in finally, so the cache copy is deleted whether or not the upload succeeded.
        tempFile?.let { file ->
          withContext(Dispatchers.IO) {
            file.delete()
          }
        }
      }
    }
  }

  /**
   * 加载数据
   */
  fun loadFeeds(isRetry: Boolean = false, resetToFirst: Boolean = false) {
    // A call while a load is active is dropped. The loading indicator is raised only on the very
    // first load, or when the list is empty, so that paging loads stay silent.
    if (loadJob?.isActive == true) return
    if (loadJob == null || feedItems.isEmpty()) {
      updateEvent { UiEvent(isLoading = true) }
    }
    loadJob = launch {
      isRefreshing = true
      try {
        val page = withContext(Dispatchers.IO) {
          feedRepository.loadFeeds(focusedId, isRetry)
        }
        // The old placeholder is removed before the new page is appended, so at most one
        // placeholder exists and it stays last.
        removeLoadingItem()
        focusedId = page.nextKey
        preloadDistance = page.preloadDistance
        feedItems.addAll(page.feeds)
        // A null nextKey means no more pages, so no placeholder is added and isNoMore becomes
        // true.
        if (page.nextKey != null) appendLoadingItem()
        feedListState.value = feedItems.toMutableList()
        updateEvent {
          // SUCCESS clears a status view that a failed load left showing.
          UiEvent(loadMoreSuccess = true, isNoMore = page.nextKey == null, resetToFirst = resetToFirst,
            initLoadState = LoadState.SUCCESS, isLoading = false)
        }
      } catch (error: CancellationException) {
        // Cancellation is rethrown so that the cancel in resetFeeds ends the job quietly instead
        // of showing the ERROR state.
        throw error
      } catch (error: Throwable) {
        error.handleError()
        updateEvent { UiEvent(isLoading = false, initLoadState = LoadState.ERROR) }
      } finally {
        isRefreshing = false
      }
    }
  }

  /**
   * 加载attractiveProfile
   */
  fun loadFeed() {
    // A null answer from attractiveProfile ends the coroutine and leaves the UI state unchanged.
    launch {
      val feed =
        withContext(Dispatchers.IO) {
          feedRepository.attractiveProfile()
        } ?: return@launch
      updateUiStateFlow { copy(attractiveProfile = StateValue(feed)) }
    }
  }

  /**
   * 刷新心情状态
   */
  fun updateFeelingStatus() {
    launch {
      try {
        updateEvent { UiEvent(isLoading = true) }
        val api = ServiceFactory.retrofit().create(FeelingApi::class.java)
        // Sends the user's current userFeeling, or 0 when no user info is loaded, and then stores
        // the status the server returns.
        val feeling = api.updateFeeling(
          UserContext.getCurrentUserId(),
          FeelingStatus(UserContext.getOrRestoreContext().ensureUserInfo().value?.userFeeling ?: 0)
        )
        ErrorHandler.throwIfError(feeling.error)
        UserContext.getOrRestoreContext()
          .updateUserInfo { it.copy(userFeeling = feeling.data.status) }
        updateEvent { UiEvent(isLoading = false) }
      } catch (error: Throwable) {
        AppLogger.e(throwable = error)
        updateEvent { UiEvent(isLoading = false) }
      }
    }
  }

  /**
   * 记录已到达的最大位置及其Id
   */
  fun updateCurrentPosition(position: Int) {
    // Keeps the maximum: with currentPosition 5 and position 3, it stays 5 and currentFeedId is
    // read at 5. After a reset to -1, position 0 gives 0.
    currentPosition = max(currentPosition, position)
    val curItem = feedItems.getOrNull(currentPosition)
    currentFeedId = curItem?.id
  }

  fun markFeedRead(feed: ProfileFeed) {
    launch {
      try {
        updateEvent { UiEvent(isLoading = true) }
        withContext(Dispatchers.IO) {
          ServiceFactory.retrofit().create(IRLApi::class.java).markRead(feed.id)
        }
        updateEvent { UiEvent(isLoading = false) }
      } catch (error: Throwable) {
        error.handleError()
        updateEvent { UiEvent(isLoading = false) }
      }
    }
  }

  /**
   * Returns false when a placeholder is already last. The new placeholder shows the first story
   * image of the last profile, and isFromLargRegion is true whenever the list already holds items.
   */
  private fun appendLoadingItem(): Boolean {
    if (feedItems.lastOrNull() is LoadingFeedItem) return false
    removeLoadingItem()
    val preContent = feedItems.lastOrNull() as? ProfileFeed
    val thubImage = preContent?.stories?.firstOrNull()
    feedItems += LoadingFeedItem(image = thubImage?.toImageModel(), isFromLargRegion = feedItems.isNotEmpty())
    return true
  }

  /**
   * 更新"查看"状态
   */
  fun recordStoryView(userId: String, position: Int) {
    // The analytics event is tracked on every call, even for users whose view is already recorded.
    Analytics.track("userStoryView") { mapOf("userId" to userId) }
    if (userId in viewedStoryUserIds) return
    // An item that is not an IRLFeed, or a position out of range, gives null and falls into the
    // else branch.
    val feedItem = feedItems.getOrNull(position) as? IRLFeed
    when (feedItem?.fromLargeRegion) {
      true -> hasRegionFeed = true
      false -> {
        if (hasRegionFeed) {
          AppToast.newBuilder().setText(R.string.irl_feed_no_region_feed_tips).show()
          hasRegionFeed = false
        }
      }
      else -> {
        //不处理
      }
    }
    // With mark-read disabled, the user is not added to the set, so later calls repeat the region
    // check for the same user.
    if (AppPreferences.isDisableIrlMarkRead()) return
    viewedStoryUserIds += userId

    val ctx = UserContext.getOrRestoreContext().tracker
    val option = OptionImpl(
      userId,
      UserContext.getCurrentUserId()
    )
    ctx.enqueue(option)
  }

  /**
   * 更新界面事件流
   */
  private fun updateEvent(action: UiEvent.() -> UiEvent) {
    // Replaces the event with whatever the action returns; the callers here ignore the receiver
    // and build a new event.
    eventState.value = eventState.value.action()
  }

  private fun updateUiStateFlow(action: UiState.() -> UiState) {
    uiState.value = uiState.value.action()
  }

  fun isInPreloadRange(position: Int): Boolean {
    // With currentPosition 10 and preloadDistance 3, positions 7 and above are in range, including
    // any past 10, while 6 is not. Negative positions are always out.
    return position >= 0 && currentPosition - position <= preloadDistance
  }

  fun shouldPreload(current: Int, lastPosition: Int): Boolean {
    // With lastPosition 20, current 18 and distance 3, 20 - 18 = 2 ≤ 3, which is true.
    return lastPosition - current <= preloadDistance
  }

  fun updateVisibility() {
    // The block is first set off, and then set back to true if it was showing, so that collectors
    // receive it again.
    val showNoIRLBlock = uiStateFlow.value.showNoIRLBlock.value == true
    updateUiStateFlow { copy(showNoIRLBlock = StateValue.off()) }
    if (showNoIRLBlock) {
      updateUiStateFlow { copy(showNoIRLBlock = StateValue(true)) }
    }
  }

  /**
   * 检查当前选中下标是否对应正确的ItemFeed
   */
  fun getCurrentIdIfMatch(): Int? {
    // Returns currentPosition only while the item there still carries the id recorded by
    // updateCurrentPosition. If removals or a reload shifted the items, the ids differ and null is
    // returned.
    val curFeedId = feedItems.getOrNull(currentPosition)?.id
    return currentPosition.takeIf { currentFeedId == curFeedId }
  }

  fun resetFeeds() {
    // -1 lets the first updateCurrentPosition(0) after the reset take effect through max.
    currentPosition = -1
    focusedId = null
    feedItems.clear()
    pendingKeys.clear()
    // The running load is cancelled before loadFeeds is called, because loadFeeds returns early
    // while a job is active.
    loadJob?.cancel()
    feedListState.value = feedItems.toMutableList()
    loadFeeds(resetToFirst = true)
  }

  /**
   * 回复Story
   */
  fun replyToStory(
    profileStory: ProfileStory,
    content: String,
    position: Int,
    replyType: InputPanel.ReplyType = InputPanel.ReplyType.Normal,
    allowConsumeCoins: Boolean = false
  ) {
    Analytics.track("meetStoryReply") { mapOf("storyId" to profileStory.id) }
    val otherProfile = feedItems.getOrNull(position) as? ProfileFeed
    // Falls back to an empty cover when the position holds no ProfileFeed.
    val cover: String = otherProfile?.user?.coverUrl() ?: ""
    launch {
      updateEvent { UiEvent(isLoading = true) }
      try {
        val reply: Result<IRLCommentResult> = withContext(Dispatchers.IO) {
          feedRepository.replyStory(profileStory, content, replyType, allowConsumeCoins)
        }
        val code = reply.error?.code
        // E40647 is tied to the SuperChat coin scene and E40648 to the Boom scene. The reply is
        // saved with a fresh request id, and the recharge sheet is opened with that id, so that
        // the matching CoinGetEvent can send the reply again.
        if (code == "E40647") {
          // 金币不足，弹出充值
          pendingReply = PendingReply(
            IdGenerator.next(),
            profileStory,
            content,
            position,
            CoinScene.SuperChat.key
          )
          Router.showRechargeCoin(CoinScene.SuperChat.key, pendingReply!!.requestId)
          ErrorHandler.reportError(reply.error)
          updateEvent { UiEvent(isLoading = false) }
          return@launch
        } else if (code == "E40648") {
          // 金币不足，弹出充值
          pendingReply = PendingReply(
            IdGenerator.next(),
            profileStory,
            content,
            position,
            CoinScene.Boom.key
          )
          Router.showRechargeCoin(CoinScene.Boom.key, pendingReply!!.requestId)
          ErrorHandler.reportError(reply.error)
          updateEvent { UiEvent(isLoading = false) }
          return@launch
        } else {
          // Any other error is thrown here and ends in the catch below, which clears the loading
          // flag.
          ErrorHandler.throwIfError(reply.error)
        }
        reply.data.successMessage?.let { successMsg ->
          AppToast.showSuccessMessage(successMsg)
        }
        // A super reply stays on the profile; boom replies also show the be-friends card with the own
        // and the other's cover.
        updateEvent {
          UiEvent(
            replySuccessPosition = if (replyType != InputPanel.ReplyType.Super) position else null,
            isLoading = false,
            irlCommentUpgrade = reply.data.upgrade,
            showBeFriends = if (replyType == InputPanel.ReplyType.Boom) Pair(UserContext.getCoverUrl() ?: "", cover) else null
          )
        }
        // After a super reply, a second toast shows how many super chats remain, from
        // superChatRemain.
        if (replyType == InputPanel.ReplyType.Super) {
          val msg = appContext().getString(
            R.string.irl_comment_super_chat_left,
            reply.data.superChatRemain.toString()
          )
          AppToast.showSuccessMessage(msg)
        }
      } catch (error: Throwable) {
        error.handleError()
        updateEvent { UiEvent(isLoading = false) }
      }
    }
  }

  /**
   * Calls closeBeFriends with the loading flag set around it; failures are passed to report()
   * instead of handleError.
   */
  fun handleProfileAction(profile: ProfileFeed) {
    launch {
      try {
        updateEvent { UiEvent(isLoading = true) }
        withContext(Dispatchers.IO) {
          ServiceFactory.retrofit().create(IRLApi::class.java).closeBeFriends()
        }
        updateEvent { UiEvent(isLoading = false) }
      } catch (e: Throwable) {
        e.report()
        updateEvent { UiEvent(isLoading = false) }
      }
    }
  }

  /**
   * Blocks the profile's user and drops the profile from the feed.
   */
  fun blockUser(profile: ProfileFeed) {
    // The profile is removed from the feed only after the server confirms the block; on failure
    // the feed stays as it is.
    launch {
      try {
        val result = withContext(Dispatchers.IO) {
          ServiceFactory.retrofit().create(UserApi::class.java)
            .blockUser(UserContext.getCurrentUserId(), UserId(profile.user.id))
        }
        ErrorHandler.throwIfError(result.error)
        removeProfile(profile)
        updateEvent { UiEvent(blockSuccess = StateValue(true)) }
      } catch (error: Throwable) {
        error.handleError()
      }
    }
  }

  /**
   * Reports the profile's feed, then blocks its user.
   */
  fun reportBlock(profile: ProfileFeed) {
    // blockUser is started as its own coroutine only after the report succeeds, so a failed report
    // blocks nobody.
    launch {
      try {
        val result = withContext(Dispatchers.IO) {
          ServiceFactory.retrofit().create(ReportApi::class.java)
            .reportFeed(UserContext.getCurrentUserId(), UserId(profile.user.id))
        }
        ErrorHandler.throwIfError(result.error)
        updateEvent { UiEvent(isReportSuccess = true) }
        blockUser(profile)
      } catch (error: Throwable) {
        error.handleError()
      }
    }
  }

  /**
   * Removes the item by id from both feedItems and profileFeeds. With selectedIndex 4 and the item
   * at index 2 removed, the selection becomes 3.
   */
  private fun removeProfile(profile: ProfileFeed) {
    val index = feedItems.indexOfFirst { it.id == profile.id }
    if (index < 0) return
    feedItems.removeAt(index)
    profileFeeds.removeAll { it.id == profile.id }
    // Items after the removed one move up, so the selection keeps pointing at the same next item.
    if (index < selectedIndex) selectedIndex--
    feedListState.value = feedItems.toMutableList()
  }

  /**
   * Clears the user's feeling status ("me time"), so the feed is shown again.
   */
  fun turnOffMeTime() {
    // Sends feeling status 0 and stores the status the server returns in the user info.
    launch {
      try {
        updateEvent { UiEvent(isLoading = true) }
        val feeling = withContext(Dispatchers.IO) {
          ServiceFactory.retrofit().create(FeelingApi::class.java)
            .updateFeeling(UserContext.getCurrentUserId(), FeelingStatus(0))
        }
        ErrorHandler.throwIfError(feeling.error)
        UserContext.getOrRestoreContext().updateUserInfo { it.copy(userFeeling = feeling.data.status) }
        updateEvent { UiEvent(isLoading = false) }
      } catch (error: Throwable) {
        error.handleError()
        updateEvent { UiEvent(isLoading = false) }
      }
    }
  }

  /**
   * The old user has answered the count-in guide; it is not raised again.
   */
  fun countMeIn() {
    updateUiStateFlow { copy(showIRLGuideForOldUser = StateValue.off()) }
  }

  /**
   * 初始化处理，用来注册异步处理
   */
  fun initFeeds() {
    // The repository is attached before the collectors below look it up through
    // getAttachmentOrCreate, and before the first load starts.
    UserContext.getOrRestoreContext().attach(IRLRepository())
    loadFeeds()
    launch {
      UserContext.getOrRestoreContext()
        .ensureUserInfo()
        .map { it?.isProUser() == true }
        .distinctUntilChanged()
        .collectLatest { isVip -> updateEvent { UiEvent(isProUser = StateValue(isVip)) } }
    }

    // 新用户不需要提示
    val isNewUser = AppPreferences.getBoolean("isNewUser" + UserContext.getCurrentUserId(), false)
    // The guide is shown at most once for each user id: the mmkv flag is written as soon as the
    // guide is raised. Users flagged as new skip it entirely.
    if (!isNewUser) {
      val key = "irlMeetGuideV2" + UserContext.getCurrentUserId()
      val shown = AppPreferences.getMmkv().getBoolean(key, false)
      if (!shown) {
        updateUiStateFlow { copy(showIRLGuideForOldUser = StateValue(true)) }
        AppPreferences.getMmkv().putBoolean(key, true)
      }
    }

    // 监听Feed数据
    launch {
      // Every non-null emission from the repository's feed flow clears the list and reloads it
      // from the first page.
      UserContext.getOrRestoreContext()
        .getAttachmentOrCreate(IRLRepository::class.java)
        .getFeedFlow()
        .filterNotNull()
        .collectLatest { resetFeeds() }
    }

    // Each load of the user's own IRL feed sets the add-your-story block: shown while it has no story.
    launch {
      UserContext.getOrRestoreContext()
        .getAttachmentOrCreate(IrlFeedViewModel::class.java)
        .feed
        .filterNotNull()
        .collect { feed -> updateUiStateFlow { copy(showNoIRLBlock = StateValue(feed.irls.isNullOrEmpty())) } }
    }

    loadFeed()

    launch {
      EventBus.watch { event ->
        updateVisibility()
        // Coins paid on the recharge sheet for the pending reply send it again, now spending them.
        val pr = pendingReply
        // The event must match both the request id and the scene of the pending reply.
        // pendingReply is cleared before resending, so a repeated event cannot send the reply
        // twice, and the scene picks Boom or Super for the resend.
        if (event is CoinGetEvent && pr != null && event.id == pr.requestId && event.scene == pr.scene) {
          pendingReply = null
          val type = if (pr.scene == CoinScene.Boom.key) InputPanel.ReplyType.Boom else InputPanel.ReplyType.Super
          replyToStory(pr.story, pr.content, pr.position, type, allowConsumeCoins = true)
        }
      }
    }

  }
}
