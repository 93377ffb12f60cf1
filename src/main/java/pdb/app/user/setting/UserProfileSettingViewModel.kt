/*
 * Backs the profile settings screen: each edit method sends one field to the server through
 * UserRepository or its api, and on success copies the new value into the cached user info held by
 * userContext so other screens see it. Username, bio, origin and pronouns report progress through
 * their own LoadState flows. Work, education, stories, division data, hobbies and IRL data live
 * together in one immutable UiState that is replaced through updateUiState. Work and institution
 * loads show a per-user cached copy first and then refresh from the server, and their update
 * methods reload with the cache bypassed. Image edits change the cached user at once and hand the
 * upload to userContext.tracker, while the init blocks start long-lived collectors on user info,
 * preferences, stories and the shared IRL feed model.
 */
package pdb.app.user.setting

import androidx.lifecycle.launch
import androidx.lifecycle.viewModelScope
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccess
import pdb.app.base.wigets.OptionPickerListView
import pdb.app.common.UserViewModel
import pdb.app.network.ShownBody
import pdb.app.network.bean.Image
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.user.InstitutionData
import pdb.app.repo.user.UserInterestData
import pdb.app.repo.user.WorkBody
import pdb.app.user.StoryApiProvider
import pdb.app.wording.R
import unnamed.ApiError
import unnamed.ChangeTracker
import unnamed.ErrorHandler
import unnamed.GroupType
import unnamed.EventBus
import unnamed.IrlApi
import unnamed.IrlFeedViewModel
import unnamed.LoadState
import unnamed.StoryCard
import unnamed.StoryChangedEvent
import unnamed.UploadImageInfo
import unnamed.UploadImageTask
import unnamed.UserRepository
import unnamed.ViewState
import unnamed.reportError
import unnamed.throwIfFailed
import unnamed.handleError
import unnamed.userPrefsFlow
import unnamed.userProfileFlow
import unnamed.errorToast

class UserProfileSettingViewModel : UserViewModel() {

  /**
   * Tag passed to ErrorHandler.report by the username, bio, origin and pronoun updates.
   */
  private val TAG = javaClass.simpleName

  private val maxSelections = 3
  private val profileRepo = UserRepository()
  private val eventBus = EventBus

  /**
   * Built only on first access, since lazy defers the StoryApiProvider construction until then.
   */
  val interactor: IrlApi by lazy { StoryApiProvider() }

  /**
   * Null until the first username update; then it goes LOADING, and after that either ERROR or
   * SUCCESS followed at once by NONE.
   */
  private val usernameState = MutableStateFlow<LoadState?>(null)
  val usernameFlow: StateFlow<LoadState?> = usernameState

  private val bioState = MutableStateFlow<LoadState?>(null)
  val bioFlow: StateFlow<LoadState?> = bioState

  private val originState = MutableStateFlow<LoadState?>(null)
  val originFlow: StateFlow<LoadState?> = originState

  /**
   * Unlike the other field states this one starts at NONE, so its flow is typed non-null.
   */
  private val pronounState = MutableStateFlow(LoadState.NONE)
  val pronounFlow: StateFlow<LoadState> = pronounState

  /**
   * Set by updateCoverImage and updateAvatar before the user info check, so collectors see the
   * cropped picture even when no user is cached.
   */
  val avatarState = MutableStateFlow<CropResult?>(null)
  val avatarFlow: StateFlow<CropResult?> = avatarState

  /**
   * Snapshot of the grouped screen sections; each writer copies it and changes only its own field,
   * so unrelated sections keep their values. ChangeTracker fields start from createEmptyState and
   * take new values through withValue.
   */
  data class UiState(
    val divisionData: ViewState = ViewState.idle(),
    val works: ChangeTracker<WorkBody?> = ChangeTracker.createEmptyState(),
    val workUpdateState: ChangeTracker<LoadState?> = ChangeTracker.createEmptyState(),
    val institution: ChangeTracker<InstitutionData?> = ChangeTracker.createEmptyState(),
    val institutionUpdateState: ChangeTracker<LoadState?> = ChangeTracker.createEmptyState(),
    val stories: ViewState = ViewState.idle(),
    val irlTrack: ViewState = ViewState.idle(),
    val irlState: ViewState = ViewState.idle(),
    val enableMusic: ViewState = ViewState.idle(),
    val irlContentBlock: ViewState = ViewState.idle(),
    val hobbies: ViewState = ViewState.idle(),
    val interestData: UserInterestData? = null,
  )

  private val uiState = MutableStateFlow(UiState())
  val uiStateFlow: StateFlow<UiState> = uiState

  init {
    // The hobbies page's values: the user's interests as the server sends them with the user,
    // split by the kind of their category.
    launch {
      userContext.ensureUserInfo().collect { info ->
        val interests = info?.interests ?: return@collect
        updateUiState {
          it.copy(interestData = UserInterestData(
            interests,
            interests.filter { interest -> interest.category?.type == GroupType.PROFILE.text },
            interests.filter { interest -> interest.category?.type == GroupType.SUBCATEGORY.text }
          ))
        }
      }
    }
  }

  private var irlJob: Job? = null
  private var musicJob: Job? = null

  fun updateUsername(username: String) {
    viewModelScope.launch {
      try {
        usernameState.value = LoadState.LOADING
        profileRepo.updateUsername(userContext.userId, username).also {
          // handleError returns true when the response carried an error it dealt with; the method
          // then ends with ERROR and leaves the cached user untouched.
          if (it.error.handleError()) {
            usernameState.value = LoadState.ERROR
            return@launch
          }
        }
        // The cached user changes only after the server accepted the name, by copying the current
        // info with the new username.
        userContext.setUserInfo(userContext.ensureUserInfo().value?.copy(username = username) ?: return@launch)
        usernameState.value = LoadState.SUCCESS
        // StateFlow keeps only the latest value, so a collector that does not run between these
        // two assignments observes NONE without ever seeing SUCCESS.
        usernameState.value = LoadState.NONE
      } catch (e: Throwable) {
        e.handleError()
        ErrorHandler.report(e, TAG)
        usernameState.value = LoadState.ERROR
      }
    }
  }

  fun updateBio(bio: String) {
    // Started in place, not in Main.immediate's event loop: an answer back before the call suspends resumes the
    // collectors at each value below, so the editor sees SUCCESS before it is reset.
    viewModelScope.launch(start = CoroutineStart.UNDISPATCHED) {
      try {
        bioState.value = LoadState.LOADING
        profileRepo.updateBio(userContext.userId, bio).also {
          if (it.error.handleError()) {
            bioState.value = LoadState.ERROR
            return@launch
          }
        }
        userContext.setUserInfo(userContext.ensureUserInfo().value?.copy(bio = bio) ?: return@launch)
        bioState.value = LoadState.SUCCESS
        bioState.value = LoadState.NONE
      } catch (e: Throwable) {
        e.handleError()
        ErrorHandler.report(e, TAG)
        bioState.value = LoadState.ERROR
      }
    }
  }

  fun updateOrigin(from: String) {
    viewModelScope.launch {
      try {
        originState.value = LoadState.LOADING
        // Same sequence as updateUsername, with the value stored in the user's from field.
        profileRepo.updateFrom(userContext.userId, from).also {
          if (it.error.handleError()) {
            originState.value = LoadState.ERROR
            return@launch
          }
        }
        userContext.setUserInfo(userContext.ensureUserInfo().value?.copy(from = from) ?: return@launch)
        originState.value = LoadState.SUCCESS
        originState.value = LoadState.NONE
      } catch (e: Throwable) {
        e.handleError()
        ErrorHandler.report(e, TAG)
        originState.value = LoadState.ERROR
      }
    }
  }

  fun updatePronoun(options: List<OptionPickerListView.Option>, pronounOption: OptionPickerListView.Option) {
    launch {
      try {
        pronounState.value = LoadState.LOADING
        var result: NoDataResult? = null
        flow {
          // Emits once the options equal to the chosen one, so the list holds zero or more
          // entries, duplicates included.
          emit(options.filter { it == pronounOption })
        }
          .onEach { selected ->
            result = profileRepo.updatePronoun(userContext.userId, selected)
          }
          .onCompletion { cause ->
            if (cause == null && result?.error?.code == "") {
              userContext.updateUserInfo { it.copy(genderStatus = it.genderStatus?.copy(pronouns = options.filter { o -> o == pronounOption }.map { o -> o.name() })) }
            }
          }
          .collect()

        // Errors the repository reported come back through result; thrown ones skip straight to
        // the catch block.
        if (result?.error?.handleError() == true) {
          pronounState.value = LoadState.ERROR
          return@launch
        }
        pronounState.value = LoadState.SUCCESS
        pronounState.value = LoadState.NONE
      } catch (e: Throwable) {
        ErrorHandler.report(e, TAG)
        e.handleError()
        pronounState.value = LoadState.ERROR
      }
    }
  }

  /**
   * Replaces the whole state with the transform of the current value; every section writer in this
   * class goes through here.
   */
  fun updateUiState(transform: (UiState) -> UiState) {
    uiState.value = transform(uiState.value)
  }

  override fun onCleared() {
    super.onCleared()
    // The shared IRL feed model is fetched or created from userContext and reloaded; runCatching
    // drops any exception it throws.
    runCatching {
      val irlFeedViewModel = userContext.getAttachmentOrCreate(IrlFeedViewModel::class.java)
      irlFeedViewModel.reloadFeed()
    }
  }

  fun loadInstitution(ignoreCache: Boolean = false) {
    launch {
      // The key includes the user id, so each user's cached institution is kept apart.
      val key = "userProfileInstitution" + userContext.userId

      // Show the cached copy first, then refresh it from the server.
      if (!ignoreCache) {
        val cache = Cache.loadFromCache<InstitutionData>(Cache.Type.RESPONSE, key, true)

        if (cache != null) {
          updateUiState { it.copy(institution = it.institution.withValue(cache)) }
        }
      }

      // Any failure, including an error result turned into an exception by throwIfFailed, is
      // dropped, so the cached copy shown above stays on screen.
      runCatching {
        val result = withContext(Dispatchers.IO) {
          profileRepo.loadInstitution(userContext.userId)
        }
        result.error.throwIfFailed()
        updateUiState { it.copy(institution = it.institution.withValue(result.data)) }
        userContext.updateUserInfo { it.copy(userInstitution = result.data) }
        // The cache is written only after a successful load, so the next call with ignoreCache
        // false starts from this data.
        Cache.storeToCache(result.data, Cache.Type.RESPONSE, key)
      }
    }
  }

  fun loadWork(ignoreCache: Boolean = false) {
    launch {
      val key = "userProfileWork" + userContext.userId

      // Show the cached copy first, then refresh it from the server.
      if (!ignoreCache) {
        val cache = Cache.loadFromCache<WorkBody>(Cache.Type.RESPONSE, key, true)

        if (cache != null) {
          updateUiState { it.copy(works = it.works.withValue(cache)) }
        }
      }

      // Failures are dropped as in loadInstitution; on success the screen, the cached user's
      // userWorks and the cache all receive the same data.
      runCatching {
        val workResult = withContext(Dispatchers.IO) {
          profileRepo.loadWork(userContext.userId)
        }
        workResult.error.throwIfFailed()
        updateUiState { it.copy(works = it.works.withValue(workResult.data)) }
        userContext.updateUserInfo { it.copy(userWorks = workResult.data) }
        Cache.storeToCache(workResult.data, Cache.Type.RESPONSE, key)
      }
    }
  }

  fun initData() {
    launch {
      // collectLatest keeps this coroutine collecting, and each emission replaces stories with a
      // success state.
      profileRepo.api.userProfileFlow(userContext.userId).errorToast().collectLatest { stories ->
        updateUiState { it.copy(stories = ViewState.success(stories)) }
      }
    }
  }

  fun updateWork(
    job: String,
    company: String
  ) {
    // Order: LOADING, server call on IO, success toast, SUCCESS, then a fresh reload; any failure
    // in between is reported and turns the state to ERROR.
    launch {
      updateUiState {
        it.copy(workUpdateState = it.workUpdateState.withValue(LoadState.LOADING))
      }
      runCatching {
        val result = withContext(Dispatchers.IO) {
          profileRepo.updateWork(userContext.userId, job, company)
        }
        result.error.throwIfFailed()

        AppToast.showSuccess(R.string.common_succes)

        updateUiState {
          it.copy(
            workUpdateState = it.workUpdateState.withValue(LoadState.SUCCESS)
          )
        }

        // Passing true skips the cached copy so the screen shows what the server now holds;
        // loadWork launches its own coroutine, so this one does not wait for it.
        loadWork(true)
      }.onFailure { e ->
        e.reportError()
        updateUiState {
          it.copy(
            workUpdateState = it.workUpdateState.withValue(LoadState.ERROR)
          )
        }
      }
    }
  }

  fun updateEducation(
    educationLevel: String,
    institutionStr: String,
    graduationYear: Int
  ) {
    launch {
      updateUiState {
        it.copy(institutionUpdateState = it.institutionUpdateState.withValue(LoadState.LOADING))
      }

      runCatching {
        val result = withContext(Dispatchers.IO) {
          profileRepo.updateInstitution(userContext.userId, educationLevel, institutionStr, graduationYear)
        }
        result.error.throwIfFailed()

        AppToast.showSuccess(R.string.common_succes)

        updateUiState {
          it.copy(
            institutionUpdateState = it.institutionUpdateState.withValue(LoadState.SUCCESS)
          )
        }

        // As in updateWork, the reload bypasses the cache and runs in its own coroutine.
        loadInstitution(true)
      }.onFailure { e ->
        e.reportError()
        updateUiState {
          it.copy(
            institutionUpdateState = it.institutionUpdateState.withValue(LoadState.ERROR)
          )
        }
      }
    }
  }

  fun updateIrlVisibility(checked: Boolean) {
    // Cancelling any earlier request still in flight keeps an older answer from overwriting a
    // newer one in the cached irlSettings.
    irlJob?.cancel()
    irlJob = launch {
      runCatching {
        val result = profileRepo.api.updateIrlShown(userContext.userId, ShownBody(checked))
        result.error.throwIfFailed()
        userContext.updateUserInfo { it.copy(irlSettings = result.data) }
      }.onFailure {
        // ApiError failures skip handleError here; every other exception goes through it.
        if (it !is ApiError) it.handleError()
      }
    }
  }

  fun updateMusicEnabled(checked: Boolean) {
    // Same pattern as updateIrlVisibility but with its own job, so music and IRL toggles do not
    // cancel each other.
    musicJob?.cancel()
    musicJob = launch {
      runCatching {
        val result = profileRepo.api.updateMusicShown(userContext.userId, ShownBody(checked))
        result.error.throwIfFailed()
        userContext.updateUserInfo { it.copy(irlSettings = result.data) }
      }.onFailure {
        if (it !is ApiError) it.handleError()
      }
    }
  }

  fun updateCoverImage(uploadImageInfo: UploadImageInfo) {
    // Published before any user check; updateAvatar passes 2 where this passes 1.
    avatarState.value = CropResult(1, uploadImageInfo.uri)

    val userInfo = userContext.ensureUserInfo().value ?: return
    // The cached user shows the local uri as the background image at once, before any upload has
    // run.
    userContext.setUserInfo(userInfo.copy(
      backgroundImage = Image(uploadImageInfo.uri.toString())
    ))

    // The task gets userInfo as read before this change, and only a weak reference to this view
    // model, so a queued upload does not keep the model from being collected.
    userContext.tracker.enqueue(
      UploadImageTask(
        userContext,
        userInfo,
        uploadImageInfo.uri,
        uploadImageInfo.uploadBody,
        reference = WeakReference(this)
      )
    )
  }

  fun updateIrlTrack(
    track: IRLTrack
  ) {
    launch {
      updateIrlTrackCoroutine(track)
    }
  }

  fun updateStory(storyCard: StoryCard) {
    launch {
      storyUpdate(
        storyCard, this@UserProfileSettingViewModel
      )
    }
  }

  fun clearIrlData() {
    launch {
      runCatching {
        // The remote clear runs on IO; the feed's track is reset to null only after it returns
        // without throwing.
        withContext(Dispatchers.IO) {
          clearIrlRemote(this@UserProfileSettingViewModel)
        }
        userContext.getAttachmentOrCreate(IrlFeedViewModel::class.java).updateTrack(null)
      }.onFailure {
        it.reportError()
      }
    }
  }

  fun updateAvatar(uploadImageInfo: UploadImageInfo) {
    avatarState.value = CropResult(2, uploadImageInfo.uri)

    val userInfo = userContext.ensureUserInfo().value ?: return
    userContext.setUserInfo(userInfo.copy(
      image = Image(uploadImageInfo.uri.toString())
    ))

    // Unlike the cover upload, this task also receives the user's current background cover.
    userContext.tracker.enqueue(
      UploadImageTask(
        userContext,
        userInfo,
        uploadImageInfo.uri,
        uploadImageInfo.uploadBody,
        backgroundCover = userInfo.backgroundCover(),
        reference = WeakReference(this)
      )
    )
  }

  /**
   * Kotlin runs init blocks and property initializers in declaration order, so this block starts
   * after every field above, including the job fields, is set.
   */
  init {
    initData()

    launch {
      // A story the story editor saved shows in my story cards.
      eventBus.watch { if (it is StoryChangedEvent) initData() }
    }

    launch {
      // The user id is passed as both arguments; each emission replaces divisionData with a
      // success state.
      profileRepo.api.userPrefsFlow(userContext.userId, userContext.userId).collectLatest { divisionData ->
        updateUiState { it.copy(divisionData = ViewState.success(divisionData)) }
      }
    }

    launch {
      // Taken from userContext, so this is the same feed model that onCleared reloads.
      val irlFeed = userContext.getAttachmentOrCreate(IrlFeedViewModel::class.java)
      irlFeed.loadFeed()

      // combine emits only once all three flows have produced a value, then on any change; every
      // emission writes all three IRL sections together.
      combine(
        irlFeed.feed,
        irlFeed.track,
        userContext.userConfigState.map { it.irlSettings }
      ) { feed, track, contentBlock ->
        Triple(feed, track, contentBlock)
      }.collectLatest { (feed, track, contentBlock) ->
        updateUiState {
          it.copy(
            irlState = ViewState.success(feed),
            irlTrack = ViewState.success(track),
            irlContentBlock = ViewState.success(contentBlock)
          )
        }
      }
    }
  }
}
