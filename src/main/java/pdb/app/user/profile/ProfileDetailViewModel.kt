/*
 * Loads and exposes a profile detail screen's data: the profile itself, related profiles, board
 * info, last active users, save status, a share link and one-off UI state, each in its own
 * StateFlow. loadProfile is the entry point. It runs the detail and related loads concurrently,
 * shows cached copies first and replaces them with server results, then may show a timed share
 * popup through uiStateFlow. An EventBus subscription started in init matches app-wide events
 * against the currently loaded profile, then patches, refreshes or reloads it. Saving is
 * optimistic: the save flag is set at once and reverted if the request fails.
 */
package pdb.app.user.profile

import android.os.SystemClock
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.launch
import java.io.File
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.common.UserViewModel
import pdb.app.repo.analysis.Author
import pdb.app.repo.board.Board
import pdb.app.repo.board.BoardSourceReqBody
import pdb.app.repo.collections.ProfileID
import pdb.app.repo.profile.ProfileData
import pdb.app.repo.profile.RelatedProfileData
import unnamed.AppLogger
import unnamed.BoardApi
import unnamed.BoardItem
import unnamed.CollectionApi
import unnamed.ContributorUpdatedEvent
import unnamed.EventBus
import unnamed.AIFriendCreatedEvent
import unnamed.AIFriendDeletedEvent
import unnamed.ResultState
import unnamed.PostPublishEvent
import unnamed.ChangeTracker
import unnamed.CollectionSaved
import pdb.app.repo.community.CommunityPost
import unnamed.PostService
import unnamed.ProfileAiFriendsRepo
import unnamed.ProfileItemChangedEvent
import unnamed.ProfileRefreshEvent
import unnamed.ProfileChangedEvent
import unnamed.SaveStatus
import unnamed.ServiceFactory
import unnamed.ShareLinkApi
import com.google.gson.reflect.TypeToken
import unnamed.UserSettingPage
import unnamed.appContext
import unnamed.checkError
import unnamed.colorOf
import unnamed.JsonParser
import unnamed.handleError
import unnamed.isFailure
import unnamed.loading
import unnamed.logEvent
import unnamed.markProfileRefresh
import unnamed.setFailed
import unnamed.setLoading
import unnamed.setSuccess
import unnamed.spanStyle
import unnamed.success
import unnamed.toAnnotatedString
import pdb.app.base.R as BaseR
import pdb.app.wording.R as WordingR

private const val TAG = "ProfileDetailViewModel"

class ProfileDetailViewModel : UserViewModel() {
  /**
   * Set only when the share-link lookup reports found, so it stays null until then and keeps its
   * old value when a later lookup finds nothing.
   */
  var shareLink: String? = null
    private set

  val profileRepository = ProfileAiFriendsRepo()

  private val boardApi by lazy { ServiceFactory.retrofit().create(BoardApi::class.java) }

  private val collectionApi by lazy { ServiceFactory.retrofit().create(CollectionApi::class.java) }

  /**
   * Stays null until a loaded profile has a board id and that board's info call does not fail.
   */
  private val _boardInfoFlow = MutableStateFlow<Any?>(null)
  val boardInfoFlow: StateFlow<Any?> = _boardInfoFlow

  private val _boardStateFlow = MutableStateFlow(ResultState<Board>())
  val boardStateFlow: StateFlow<ResultState<Board>> = _boardStateFlow

  private val _profileDataFlow = MutableStateFlow(ResultState<ProfileData>())
  val profileDataFlow: StateFlow<ResultState<ProfileData>> = _profileDataFlow

  /**
   * Each save outcome, SUCCESS or ERROR, is followed by a reset to NONE in the save coroutine's
   * finally block.
   */
  private val _saveStateFlow = MutableStateFlow(SaveStatus.NONE)
  val saveStateFlow: StateFlow<SaveStatus> = _saveStateFlow

  /**
   * Filled from the profile's lastActiveUsers on cached, fetched and refreshed loads, and left
   * unchanged when a profile has none.
   */
  private val _lastActiveUsersFlow = MutableStateFlow<List<Author>>(emptyList())
  val lastActiveUsersFlow: StateFlow<List<Author>> = _lastActiveUsersFlow

  private val _relatedStateFlow = MutableStateFlow(ResultState<RelatedProfileData>())
  val relatedStateFlow: StateFlow<ResultState<RelatedProfileData>> = _relatedStateFlow

  /**
   * createdPost tracks the latest post published to this profile's board; sharePopupContent is
   * non-null while the popup shows; cover is either an image URL or a drawable resource id.
   */
  data class UiState(
      val createdPost: ChangeTracker<CommunityPost?> = ChangeTracker.createEmptyState(),
      val sharePopupContent: AnnotatedString? = null,
      val cover: Any? = null
  )

  init {
    launch {
      // Each check compares the event with whatever profile profileDataFlow holds at that moment.
      // The first three checks return after handling their event, so only other events reach the
      // when below.
      EventBus.subscribe {
        if (it is CollectionSaved &&
            it.source == UserSettingPage.PROFILE.text &&
            it.sourceID == profileDataFlow.value.result?.profile?.id()) {
          val data = profileDataFlow.value.result ?: return@subscribe
          // The save flag is changed on the loaded object itself, which is then wrapped in a new
          // success state and set again.
          data.profile.updateSave(it.isSaved)
          _profileDataFlow.value = ResultState.success(data)
          return@subscribe
        }
        if (it is ContributorUpdatedEvent &&
            it.contributorId == profileDataFlow.value.result?.profile?.contributor?.id) {
          // A full reload goes through loadProfile, so related profiles and the share link are
          // fetched again too.
          profileDataFlow.value.result?.profile?.id?.let { id -> loadProfile(id) }
          return@subscribe
        }
        if (it is ProfileItemChangedEvent &&
            it.item.profile?.id == profileDataFlow.value.result?.profile?.id) {
          profileRepository.updateItem(it.item)
          return@subscribe
        }
        when (it) {
          is AIFriendDeletedEvent -> profileRepository.removeAiFriend(it.id)
          // A friend made from this profile's add cell joins the profile's AI friends.
          is AIFriendCreatedEvent -> if (it.friend.profile?.id == profileDataFlow.value.result?.profile?.id) {
            profileRepository.addAiFriend(it.friend, it.showCreateAIFriend)
          }
          is PostPublishEvent -> {
            val post = it.post
            val data = profileDataFlow.value.result ?: return@subscribe
            // Posts to other boards are ignored. A matching post bumps the count in place and is
            // handed to the UI through createdPost.
            if (post.boardId() != data.board?.id) {
              return@subscribe
            }
            data.increasePostCount()
            emitUpdate { copy(createdPost = createdPost.update(post)) }
          }
          is ProfileRefreshEvent -> {
            _profileDataFlow.value.result?.profile?.id?.let { id ->
              launch { loadProfileData(id) }
            }
          }
          is ProfileChangedEvent -> {
            if (it.profileId == profileDataFlow.value.result?.profile?.id()) {
              // refreshProfile keeps the current data if the fetch fails.
              launch { refreshProfile(it.profileId) }
            }
          }
        }
      }
    }
  }

  private val _uiStateFlow = MutableStateFlow(UiState())
  val uiStateFlow: StateFlow<UiState> = _uiStateFlow

  /**
   * 根据 pid 获取 Profile 详情
   */
  fun loadProfile(profileId: String) {
    launch {
      // Both loads start together, and the popup check waits for both. For example, the popup
      // appears 5 s after the slower load ends and clears 5 s later, unless dismissToast clears it
      // first.
      val profileJob = async { loadProfileData(profileId) }
      val relatedJob = async { loadRelatedProfiles(profileId) }
      profileJob.await()
      relatedJob.await()
      // If the flow holds no profile, neither the popup nor the chemistry event fires.
      val profile = profileDataFlow.value.result?.profile
      if (profile != null && profile.showSameMBTIHint) {
        delay(5000)
        emitUpdate {
          val text = appContext().getString(WordingR.string.profile_share_popup_content, profile.name)
          val content = text.toAnnotatedString(spanStyle(appContext().colorOf(BaseR.color.gray_02)))
          val cover: Any =
              profileDataFlow.value.result?.profile?.coverUrl() ?: BaseR.drawable.img_default_profile
          copy(sharePopupContent = content, cover = cover)
        }
        logEvent("profileSameMbtiToastShow")
        delay(5000)
        emitUpdate { copy(sharePopupContent = null) }
      }
      if (!profile?.chemistryLink.isNullOrEmpty() && profile?.showChemistryLinkInProfilePage == true) {
        logEvent("profileChemistryView")
      }
    }
    // The share-link lookup starts at once, without waiting for the loads above.
    shareProfile(profileId)
  }

  private suspend fun loadProfileData(profileId: String) {
    try {
      val cacheKey = ProfileAiFriendsRepo.profileDetailKey(profileId)
      // This is captured before the state is replaced with loading, so the cache is used only on a
      // first load.
      val hasNoData = _profileDataFlow.value.result == null
      _profileDataFlow.value = ResultState.loading()
      // Show the cached profile only while nothing has been loaded yet
      if (hasNoData) {
        val cached = ProfileAiFriendsRepo.loadCachedProfileDetail(profileId)
        if (cached != null) {
          cached.profile.lastActiveUsers?.let { _lastActiveUsersFlow.value = it }
          _profileDataFlow.value = ResultState.success(cached)
        }
      }
      val result = profileRepository.fetchProfileDetail(profileId)
      if (result.error.isFailure()) {
        // A failed fetch turns the state to failed even when a cached copy was shown a moment
        // earlier.
        _profileDataFlow.value = ResultState.failed()
        return
      }
      result.data.profile.lastActiveUsers?.let { _lastActiveUsersFlow.value = it }
      // Only the emitted copy is marked fromServer; the object written to the cache below is
      // result.data as received.
      _profileDataFlow.value = ResultState.success(result.data.copy(fromServer = true))
      val boardId = result.data.board?.id
      if (boardId != null) {
        val boardInfo = ServiceFactory.retrofit().create(BoardApi::class.java).getBoardInfo(boardId)
        // A failed board info call is dropped silently and leaves any earlier board info in place.
        if (!boardInfo.error.isFailure(false)) {
          _boardInfoFlow.value = boardInfo.data
        }
      }
      if (result.data.profile.showCreateAIFriend == true && profileRepository.shouldLoadAiFriends()) {
        // Loaded beside the rest: the profile's cache is written, and the profile shown, whatever its AI friends give.
        launch { runCatching { profileRepository.loadAiFriends(profileId) { true }.collect {} }.onFailure { AppLogger.error(TAG, it) } }
      }
      Cache.storeToCache(result.data, Cache.Type.RESPONSE, cacheKey, true)
    } catch (e: Throwable) {
      AppLogger.error(TAG, e)
      e.handleError()
      _profileDataFlow.value = ResultState.failed()
    }
  }

  private suspend fun loadRelatedProfiles(profileId: String) {
    try {
      _relatedStateFlow.setLoading()
      val cacheKey = ProfileAiFriendsRepo.profileRelatedKey(profileId)
      // A cached copy is shown first. If checkError then throws, the catch turns the state to
      // failed over that copy.
      val cached = readRelatedFromCache(true, Cache.Type.RESPONSE, cacheKey)
      if (cached != null) {
        _relatedStateFlow.setSuccess(cached)
      }
      val result = profileRepository.fetchRelated(profileId)
      result.error.checkError()
      _relatedStateFlow.setSuccess(result.data)
      Cache.storeToCache(result.data, Cache.Type.RESPONSE, cacheKey)
    } catch (e: Throwable) {
      AppLogger.error(TAG, e)
      _relatedStateFlow.setFailed()
    }
  }

  private suspend fun readRelatedFromCache(
      withLRU: Boolean,
      type: Cache.Type,
      filename: String
  ): RelatedProfileData? =
      withContext(Dispatchers.IO) {
        try {
          val startTime = SystemClock.uptimeMillis()
          val json =
              if (withLRU) {
                Cache.getLruCache(type).get(filename)
              } else {
                val file = File(Cache.getCacheDir(type), filename)
                if (file.exists()) {
                  FileInputStream(file).use { String(it.readBytes(), Charsets.UTF_8) }
                } else {
                  null
                }
              }
          val gson = JsonParser.gson()
          if (json == null) {
            return@withContext null
          }
          val data =
              gson.fromJson<RelatedProfileData>(json, object : TypeToken<RelatedProfileData>() {}.type)
          AppLogger.debug("Cache") {
            "loadFromCache $type [$filename] cost = ${SystemClock.uptimeMillis() - startTime}, obj = $data"
          }
          data
        } catch (e: Throwable) {
          AppLogger.error("Cache", e)
          null
        }
      }

  fun updateProfileSave(profileData: ProfileData) {
    // Optimistic: the saved state is shown before the request runs and is reverted on an error
    // result or a thrown exception.
    profileData.profile.updateSave(true)
    _profileDataFlow.value = ResultState.success(profileData)

    launch {
      try {
        val result = collectionApi.saveProfile(userContext.userId, ProfileID(profileData.profile.id()))
        if (!result.error.isFailure()) {
          _saveStateFlow.value = SaveStatus.SUCCESS
          // The init subscriber also receives this event and sets the flag to saved again when the
          // profile still matches.
          EventBus.post(
              CollectionSaved(
                  UserSettingPage.PROFILE.text, profileData.profile.id(), null, true, true, false))
        } else {
          profileData.profile.updateSave(false)
          _profileDataFlow.value = ResultState.success(profileData)
          _saveStateFlow.value = SaveStatus.ERROR
        }
      } catch (e: Throwable) {
        AppLogger.error(TAG, e)
        profileData.profile.updateSave(false)
        _profileDataFlow.value = ResultState.success(profileData)
        _saveStateFlow.value = SaveStatus.ERROR
      } finally {
        // Runs after success and failure alike, so the status always ends at NONE.
        _saveStateFlow.value = SaveStatus.NONE
      }
    }
  }

  private suspend fun refreshProfile(profileId: String) {
    // Unlike loadProfileData, this emits no loading state and no cached copy, and any failure
    // leaves the current state untouched.
    val result = profileRepository.fetchProfileDetail(profileId)
    if (result.error.isFailure(false)) {
      return
    }
    result.data.profile.lastActiveUsers?.let { _lastActiveUsersFlow.value = it }
    _profileDataFlow.value = ResultState.success(result.data.copy(fromServer = true))
  }

  fun updateLoadTime(refreshProfile: Boolean) {
    markProfileRefresh(refreshProfile)
    // Copies the current state with a new token from the wall clock, keeping its result and status
    // as they were.
    _profileDataFlow.value = _profileDataFlow.value.copy(token = System.currentTimeMillis())
  }

  fun shareProfile(profileId: String) {
    launch {
      val result =
          ServiceFactory.retrofit()
              .create(ShareLinkApi::class.java)
              .getShareLink(UserSettingPage.PROFILE.text, profileId)
      // A lookup that finds nothing leaves shareLink unchanged.
      if (result.data.found) {
        shareLink = result.data.link()
      }
    }
  }

  fun dismissToast() {
    emitUpdate { copy(sharePopupContent = null) }
  }

  fun loadBoardState(profileId: String) {
    launch {
      try {
        _boardStateFlow.value = ResultState.loading()
        // The board request is awaited before the detail fetch. The board state is then taken from
        // the profile's board, not from boardResult.
        val boardResult =
            boardApi.requestBoard(BoardSourceReqBody(UserSettingPage.PROFILE.text, profileId))
        val detail = profileRepository.fetchProfileDetail(profileId)
        // A failed detail fetch keeps the earlier profile data, so the board may come from that
        // earlier load.
        if (!detail.error.isFailure(false)) {
          _profileDataFlow.value = ResultState.success(detail.data)
        }
        if (boardResult.error.isFailure()) {
          _boardStateFlow.value = ResultState.failed()
        } else {
          _boardStateFlow.value =
              ResultState.success(requireNotNull(profileDataFlow.value.result?.board))
        }
      } catch (e: Throwable) {
        AppLogger.error(TAG, e)
        _boardStateFlow.value = ResultState.failed()
      }
    }
  }

  private fun emitUpdate(update: UiState.() -> UiState) {
    // Applies the update to the current UiState and stores the returned copy.
    _uiStateFlow.value = _uiStateFlow.value.update()
  }

  /**
   * Hands the id straight to the repository's observe and returns what it gives.
   */
  fun observe(id: String) = profileRepository.observe(id)

  companion object
}
