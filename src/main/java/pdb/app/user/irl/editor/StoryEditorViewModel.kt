/*
 * Runs the story editor screen: it composes a story picture from a loaded background, a full-size
 * foreground and the mask view's stickers, uploads it with the original photo and saves it through
 * the IRL story store. It also loads a preview feed, starts chats, marks reactions and publishes
 * tracks. Every outcome reaches the screen through one UiState flow, mostly as StateValue fields
 * that are replaced by copying the current state. Tips and a combined config snapshot are pushed
 * to LiveData by collectors that rerun whenever uiState changes. When the model is cleared,
 * pendingStories is handed to a cleanup task.
 */
package pdb.app.user.irl.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.launch
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.load.ImageHeaderParser
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessResource
import pdb.app.base.ui.BaseViewModel
import pdb.app.common.UserContext
import unnamed.UserRepository
import unnamed.ErrorHandler
import pdb.app.network.IRLSettings
import pdb.app.repo.irl.IRLFeed
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.irl.MultiSizeImage
import pdb.app.repo.irl.Story
import pdb.app.repo.user.UserInfo
import pdb.app.user.irl.editor.widgets.StoryMaskEditorView
import pdb.app.wording.R
import pdb.app.network.ServiceFactory
import unnamed.ApiError
import unnamed.AppEventBus
import unnamed.AppLogger
import unnamed.ByPassDetection
import unnamed.ClearEditorFileTask
import unnamed.EditorStoryItem
import unnamed.EventBus
import unnamed.FaceCheckResult
import unnamed.ColoredTextSticker
import unnamed.IRLStoryStore
import unnamed.ImageUploader2
import unnamed.IrlApi
import unnamed.IrlFeedViewModel
import unnamed.IrlTrackUpdatedEvent
import unnamed.IrlUploadedEvent
import unnamed.LoadState
import unnamed.OnBoardingPhotoChangedEvent
import unnamed.StateValue
import unnamed.StoryChangedEvent
import unnamed.StoryDraft
import unnamed.StoryEditorTip
import unnamed.UploadScene
import unnamed.UriCopier
import unnamed.handleError
import unnamed.loadBitmap
import unnamed.upload
import unnamed.logError
import unnamed.openChatWith
import unnamed.screenWidth
import unnamed.showErrorToast
import unnamed.storyImageSize
import unnamed.trackEvent
import unnamed.withValue

/**
 * Holds both the editor's upload pipeline and its preview and track actions. Screens watch uiState
 * for progress and results, blocks for tips, and events for the combined config snapshot.
 */
@StabilityInferred(parameters = 0)
class StoryEditorViewModel : BaseViewModel() {
    /**
     * Uploads both files of a story save: the copied original under IRLOrigin and the composed
     * JPEG under IRLPreview.
     */
    private val imageUploader = ImageUploader2()
    private val TAG = javaClass.simpleName

    /**
     * observeTips and observeUserConfig also read this flow, so any state change makes them
     * recompute and post again.
     */
    private val mutableUiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = mutableUiState

    // Tips shown in the editor; null when there is nothing to show
    private val liveEvents: MutableLiveData<List<StoryEditorTip>?> = MutableLiveData()
    val blocks: LiveData<List<StoryEditorTip>?> = liveEvents

    /**
     * update reruns the reducer if another writer changed the value in between, so the reducer
     * must have no side effects.
     */
    private fun setState(reducer: UiState.() -> UiState) {
        mutableUiState.update(reducer)
    }

    /**
     * combine waits until all four flows have emitted once. After that, each new value rebuilds
     * the tip list and collectLatest drops work still running for an older one. For example, with
     * settings enabled, verifyRequired true, a manually verified user and a feed with one story,
     * neither tip applies and null is posted.
     */
    fun observeTips(
        settings: Flow<IRLSettings?>,
        userInfo: Flow<UserInfo>,
        feed: Flow<IRLFeed?>
    ) {
        viewModelScope.launch {
            combine(settings, userInfo, uiState, feed) { irlSettings, info, state, irlFeed ->
                listOfNotNull(
                    if (irlSettings != null && irlSettings.enable) null else StoryEditorTip.Off,
                    if (state.verifyRequired == true &&
                        (!(info.manualVerified == true || info.autoVerified == true) ||
                                irlFeed?.stories().isNullOrEmpty())
                    ) StoryEditorTip.NoVerified else null
                )
            }.collectLatest { list ->
                liveEvents.value = if (list.isEmpty()) null else list
            }
        }
    }

    /**
     * The state callback copies each chat LoadState into chatState. The last lambda only tracks
     * the event and returns false.
     */
    fun chatWith(userId: String) {
        viewModelScope.launch {
            openChatWith(userId, { state ->
                mutableUiState.update { it.copy(chatState = state) }
            }, null) {
                trackEvent("meetNearbyUserChat")
                false
            }
        }
    }

    /**
     * isLoading is raised before the coroutine starts. Every exit clears it again, either on the
     * no-face branch, on success with isDone, or in the catch.
     */
    fun createOrUpdateStory(
        maskEditorView: StoryMaskEditorView,
        story: StoryDraft,
        bitmap: Bitmap?,
        fromOnBoarding: Boolean,
        context: Context
    ) {
        emitUpdate { copy(isLoading = isLoading.withValue(true)) }
        viewModelScope.launch {
            val size = storyImageSize()
            AppLogger.info(msg = "createOrUpdateStory size = $size")
            try {
                val stickers = maskEditorView.getStickers()
                    .filterIsInstance<ColoredTextSticker>()
                    .map { it.toMeta() }
                var originFile: File? = null
                val uri = story.uri
                // An empty draft story gives a null id, so the save creates a story and is tracked
                // as createIRL instead of editIRL.
                val storyId = story.story.takeIf { !it.isEmpty() }?.id
                if (uri != null) {
                    // The picked uri is copied into a timestamped cache file first, so the
                    // uploader reads a local file rather than the content uri.
                    originFile = Cache.newFile(Cache.Type.UPLOAD, "origin_" + System.currentTimeMillis())
                    UriCopier.copy(context, uri, originFile!!)
                }

                var originImage: String? = null
                // A local val lets the nullable var be smart-cast for the upload. When no uri was
                // picked, originImage stays null.
                val file = originFile
                if (file != null) {
                    originImage = imageUploader.uploadImage(
                        Uri.fromFile(file),
                        ImageHeaderParser.ImageType.JPEG,
                        UploadScene.IRLOrigin
                    )
                }

                // The screenshot bitmap is only inspected here and never drawn. A width under half
                // the screen is reported, but the save goes on.
                if (bitmap != null && bitmap.width < screenWidth / 2) {
                    AppLogger.report(
                        throwable = IllegalStateException(
                            "Invalid screenShotBitmap " + bitmap.width + " * " + bitmap.height
                        )
                    )
                }
                // A screenshot whose corners and center share one color is most likely blank
                val isSingleColor = runCatching {
                    if (bitmap != null) {
                        val pixel = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
                        bitmap.getPixel(0, 0) == pixel &&
                                bitmap.getPixel(bitmap.width - 1, bitmap.height - 1) == pixel &&
                                bitmap.getPixel(0, bitmap.height - 1) == pixel &&
                                bitmap.getPixel(bitmap.width - 1, 0) == pixel
                    } else {
                        null
                    }
                }.getOrNull()
                if (isSingleColor == true) {
                    AppLogger.report(throwable = IllegalStateException("Invalid screenShotBitmap"))
                }

                // The background is requested at a tenth of the story size. For a 1080 × 1920 size
                // that is 108 × 192.
                val scale = 10
                val background = withContext(Dispatchers.IO) {
                    story.loadBitmap(context, size.width / scale, size.height / scale)
                }
                val storyBitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(storyBitmap)
                AppLogger.debug { "background ${background.width} * ${background.height}, size = $size" }
                // A background loaded at the reduced size is stretched over the canvas,
                // otherwise only the story-sized area of it is drawn
                canvas.drawBitmap(
                    background,
                    if (background.width == size.width / scale) {
                        Rect(0, 0, background.width, background.height)
                    } else {
                        Rect(0, 0, size.width, size.height)
                    },
                    RectF(0.0f, 0.0f, size.width.toFloat(), size.height.toFloat()),
                    null
                )
                // Draw order decides layering: the full-size foreground covers the background, and
                // the stickers drawn next sit on top of both.
                val foreground = withContext(Dispatchers.IO) {
                    story.loadBitmap(context, size.width, size.height)
                }
                canvas.drawBitmap(
                    foreground,
                    null,
                    RectF(0.0f, 0.0f, size.width.toFloat(), size.height.toFloat()),
                    null
                )
                maskEditorView.drawStickers(canvas)

                // The name is the current time in milliseconds, so files from successive saves get
                // different names.
                val imageFile = Cache.newFile(Cache.Type.UPLOAD, "${System.currentTimeMillis()}.jpeg")
                val image = withContext(Dispatchers.IO) {
                    // JPEG quality is 90. use closes the stream before the upload reads the file.
                    imageFile!!.outputStream().use { storyBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                    imageUploader.uploadImage(Uri.fromFile(imageFile), ImageHeaderParser.ImageType.JPEG, UploadScene.IRLPreview)
                }

                // The store's saveStory runs on the IO dispatcher. A null storyId is passed
                // through, which is the create case.
                val result = withContext(Dispatchers.IO) {
                    UserContext.current().requireAttachment(IRLStoryStore::class.java)
                        .saveStory(storyId, originImage, image, stickers, fromOnBoarding)
                }
                val data = result.data
                // A story flagged for face clearing stops here, before any event, toast, tracking
                // or store update; the screen asks to replace the photo (noFaceDetected).
                if (data.clearFaceExpected == true) {
                    setState { copy(isLoading = isLoading.withValue(false), noFaceDetected = noFaceDetected.withValue(FaceCheckResult(data))) }
                    return@launch
                }
                // The changed story is broadcast first. Onboarding saves then get their own event
                // and tracking, while all other saves get a success toast.
                AppEventBus.post(StoryChangedEvent(data))
                if (fromOnBoarding) {
                    trackEvent("changePhotoDone_v3")
                    AppEventBus.post(OnBoardingPhotoChangedEvent())
                } else {
                    AppToast.showSuccessResource(R.string.irl_updated_success_toast)
                }
                if (storyId.isNullOrEmpty()) {
                    trackEvent("createIRL")
                } else {
                    trackEvent("editIRL")
                }
                // The store and the cached user info both take the story returned by the server,
                // not the draft.
                UserContext.current().requireAttachment(IRLStoryStore::class.java).update(data)
                UserContext.current().updateUserInfo { it.copy(irlStory = data) }
                setState { copy(isLoading = isLoading.withValue(false), isDone = isDone.withValue(true)) }
            } catch (e: Throwable) {
                // Cancellation is rethrown so that a cleared scope stops quietly instead of
                // showing an error toast.
                if (e is CancellationException) throw e
                AppLogger.error(TAG, e)
                // E40642: the server blocked the picture; the screen offers another one (irlContentBlock).
                if ((e as? ApiError)?.error?.code == "E40642") setState { copy(irlContentBlock = irlContentBlock.withValue(true)) } else e.showErrorToast()
                // Runs after either failure branch, so loading always ends even when
                // irlContentBlock was raised.
                setState { copy(isLoading = isLoading.withValue(false)) }
            }
        }
    }

    /** "Maybe later" on the no-face dialog keeps the saved story as it is. */
    fun ignoreNoFace(result: FaceCheckResult) {
        // Repeats the success-path updates of createOrUpdateStory: broadcast, store, user info and
        // isDone. There is no toast and no tracking.
        AppEventBus.post(StoryChangedEvent(result.story))
        UserContext.current().requireAttachment(IRLStoryStore::class.java).update(result.story)
        UserContext.current().updateUserInfo { it.copy(irlStory = result.story) }
        emitUpdate { copy(isDone = isDone.withValue(true)) }
    }

    private val eventFlow = ImageUploader2()

    /** Handed to a background cleanup task when the view model is cleared. **/
    private val pendingStories: MutableList<String> = mutableListOf()

    /**
     * The Retrofit service is created only on first use, by whichever API method is called first.
     */
    private val apiService: IrlApi by lazy {
        ServiceFactory.retrofit().create(IrlApi::class.java)
    }

    /**
     * Keeps the most recent loadPreview job so that the next call can cancel it.
     */
    private var previewJob: Job? = null

    private val mutableEvents = MutableLiveData<Any?>(null)
    val events: LiveData<Any?> = mutableEvents

    /**
     * The list is copied and cleared before enqueueing, so the task gets its own list. runCatching
     * keeps a failing context lookup or enqueue from skipping super.onCleared.
     */
    override fun onCleared() {
        val toDelete = pendingStories.toList()
        pendingStories.clear()
        if (toDelete.isNotEmpty()) {
            runCatching {
                UserContext.getOrRestoreContext().tracker.enqueue(ClearEditorFileTask(toDelete.map { File(it) }))
            }
        }
        super.onCleared()
    }

    /**
     * story.upload returns a ByPassDetection or null. A non-null result goes through
     * onUploadSuccess, which posts IrlUploadedEvent and shows a toast. A null result only ends
     * loading and sets isDone.
     */
    fun uploadStory(
        context: Context,
        story: EditorStoryItem,
        sourceBitmap: Bitmap?,
        maskEditorView: StoryMaskEditorView,
        isAlbumSelection: Boolean,
    ) {
        emitUpdate {
            copy(isLoading = isLoading.withValue(true))
        }
        launch {
            val byPassDetection = story.upload(context, sourceBitmap, maskEditorView, isAlbumSelection)
            if (byPassDetection != null) {
                onUploadSuccess(byPassDetection)
            } else {
                emitUpdate {
                    copy(
                        isLoading = isLoading.withValue(false),
                        isDone = isDone.withValue(true)
                    )
                }
            }
        }
    }

    /**
     * Reads the current value and writes the reduced copy in two steps, with no retry. State
     * changes made by other writers in between can be lost.
     */
    private fun emitUpdate(block: UiState.() -> UiState) {
        mutableUiState.value = mutableUiState.value.block()
    }

    /**
     * previewLoadState is true while the request runs. Whatever the call or handleError throws
     * lands in the catch, which logs it and ends loading without touching previewFeed or feed.
     */
    fun loadPreviewFeed(previewUserId: String) {
        launch {
            emitUpdate {
                copy(previewLoadState = previewLoadState.withValue(true))
            }
            try {
                val result = apiService.getIrlPreview(previewUserId)
                result.error.handleError()
                val storyList = result.data.profile.irls ?: emptyList()
                // The current user's own list is shown even when empty. Another user with no
                // stories gets a single placeholder story instead.
                val list = if (UserContext.isCurrentUser(previewUserId) || storyList.isNotEmpty()) {
                    storyList
                } else {
                    // Placeholder story so an empty profile still shows a preview image
                    val image = MultiSizeImage(
                        1800.0,
                        UserContext.getOrRestoreContext().userConfigState.value.urlConfig
                            ?.defaultIRLPreviewImageLink ?: "",
                        "image/jpeg",
                        1000.0,
                    )
                    listOf(
                        Story("fake_irl_id", "", image, image, null, null)
                    )
                }
                // All three fields change in one copy, so observers see the list, the profile and
                // the end of loading together.
                emitUpdate {
                    copy(
                        previewFeed = previewFeed.withValue(list),
                        feed = feed.withValue(result.data.profile),
                        previewLoadState = previewLoadState.withValue(false)
                    )
                }
            } catch (e: Throwable) {
                e.logError()
                emitUpdate {
                    copy(previewLoadState = previewLoadState.withValue(false))
                }
            }
        }
    }

    /**
     * Public because it is also the success branch of uploadStory. It ends loading and sets isDone
     * in one copy.
     */
    fun onUploadSuccess(byPassDetection: ByPassDetection) {
        EventBus.post(
            IrlUploadedEvent(
                byPassDetection.irlId
            )
        )
        AppToast.showSuccessResource(R.string.irl_upload_story_success_toast)
        emitUpdate {
            copy(
                isLoading = isLoading.withValue(false),
                isDone = isDone.withValue(true)
            )
        }
    }

    /**
     * Cancels the previous request before starting a new one, so only the latest call runs.
     * invokeOnCompletion fires on success, failure or cancellation, so startChatState always
     * returns to NONE.
     */
    fun loadPreview(userId: String) {
        previewJob?.cancel()
        val job = launch {
            apiService.startChat(userId).error.handleError()
        }
        job.invokeOnCompletion {
            mutableUiState.update { state ->
                state.copy(startChatState = LoadState.NONE)
            }
        }
        previewJob = job
    }

    /**
     * Each change to the URL config, the distinct user info, uiState or the feed posts a new
     * four-item list to events. The list order is urlConfig, userInfo, state, feed.
     */
    fun observeUserConfig() {
        launch {
            val userConfigFlow = UserContext.getOrRestoreContext().userConfigState.filterNotNull()
            combine(
                userConfigFlow.map { it.urlConfig },
                UserContext.getOrRestoreContext().ensureUserInfo().filterNotNull().distinctUntilChanged(),
                uiState,
                UserContext.getOrRestoreContext().requireAttachment(IrlFeedViewModel::class.java).feed,
            ) { urlConfig, userInfo, state, feed ->
                listOf(urlConfig, userInfo, state, feed)
            }.collectLatest {
                mutableEvents.value = it
            }
        }
    }

    /**
     * The completion handler gets null on success, or the failure or cancellation cause, which it
     * logs.
     */
    private fun fetchProfile(identifier: String) {
        launch {
            apiService.react(identifier).error.handleError()
        }.invokeOnCompletion { error ->
            error?.logError()
        }
    }

    /** Blocks [userId] for the current user (FeedBlockUserAction); a refused call shows its error. */
    fun blockUser(userId: String) {
        viewModelScope.launch {
            ErrorHandler.handle(UserRepository().blockUser(UserContext.currentUserId(), userId).error)
        }
    }

    /**
     * isReacted is set before the request and is not reset if the request fails.
     */
    fun markReacted(userId: String) {
        mutableUiState.update {
            it.copy(isReacted = true)
        }
        fetchProfile(userId)
    }

    /**
     * The track is pushed to the server on IO, then to the shared feed view model, and only then
     * is isDone set. IrlTrackUpdatedEvent is posted last. Any failure only logs and ends loading.
     */
    fun publishTrack(track: IRLTrack) {
        launch {
            emitUpdate {
                copy(isLoading = isLoading.withValue(true))
            }
            try {
                withContext(Dispatchers.IO) {
                    apiService.updateIrlTrack(UserContext.currentUserId(), track)
                }.error.handleError()
                UserContext.getOrRestoreContext()
                    .requireAttachment(IrlFeedViewModel::class.java)
                    .updateTrack(track)
                emitUpdate {
                    copy(
                        isLoading = isLoading.withValue(false),
                        isDone = isDone.withValue(true)
                    )
                }
                EventBus.post(IrlTrackUpdatedEvent(track))
            } catch (e: Throwable) {
                e.logError()
                emitUpdate {
                    copy(isLoading = isLoading.withValue(false))
                }
            }
        }
    }

    /**
     * StateValue fields carry one-shot results set through withValue. The plain fields
     * (verifyRequired, chatState, manualVerified, startChatState, isReacted) hold lasting values.
     */
    data class UiState(
        val verifyRequired: Boolean? = null,
        val chatState: LoadState? = null,
        val isLoading: StateValue<Boolean> = StateValue.emptyState(),
        val isDone: StateValue<Boolean> = StateValue.emptyState(),
        val previewLoadState: StateValue<Boolean> = StateValue.emptyState(),
        val previewFeed: StateValue<List<Story>> = StateValue.emptyState(),
        val feed: StateValue<IRLFeed> = StateValue.emptyState(),
        val nsfwDetected: StateValue<Boolean> = StateValue.emptyState(),
        val noFaceDetected: StateValue<FaceCheckResult> = StateValue.emptyState(),
        val irlContentBlock: StateValue<Boolean> = StateValue.emptyState(),
        val manualVerified: Boolean? = null,
        val startChatState: LoadState = LoadState.NONE,
        val isReacted: Boolean = false
    )
}
