/*
 * Backs a story editor screen. A single UiState lives in a StateFlow and is replaced through copy
 * calls. Each action (story upload, track publishing, preview feed loading, chat start, reaction)
 * launches its own coroutine against IrlApi and flips loading or done flags around the call.
 * observeUserConfig merges app config, user info, this UI state and the shared feed into the
 * events LiveData. Queued story file names are handed to a background cleanup task when the view
 * model is cleared.
 */
package pdb.app.user.irl.editor

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.launch

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessResource
import pdb.app.base.ui.BaseViewModel
import pdb.app.common.UserContext
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.irl.MultiSizeImage
import pdb.app.repo.irl.Story
import pdb.app.user.irl.editor.widgets.StoryMaskEditorView
import pdb.app.wording.R

import pdb.app.network.ServiceFactory
import unnamed.ByPassDetection
import unnamed.ClearEditorFileTask
import unnamed.EditorStoryItem
import unnamed.EventBus
import unnamed.EventFlow
import unnamed.IrlApi
import unnamed.IrlFeedViewModel
import unnamed.IrlTrackUpdatedEvent
import unnamed.IrlUploadedEvent
import unnamed.LoadState
import unnamed.StateValue
import unnamed.emptyState
import unnamed.handleError
import unnamed.logThrowable
import unnamed.withValue

@StabilityInferred(parameters = 0)
class StoryEditorViewModel : BaseViewModel() {

    /**
     * Immutable snapshot of the screen; every change goes through copy, and StateValue fields are
     * rewrapped with withValue rather than mutated.
     */
    data class UiState(
        val isLoading: StateValue = StateValue.emptyState(),
        val isDone: StateValue = StateValue.emptyState(),
        val previewLoadState: StateValue = StateValue.emptyState(),
        val previewFeed: StateValue = StateValue.emptyState(),
        val nsfwDetected: StateValue = StateValue.emptyState(),
        val noFaceDetected: StateValue = StateValue.emptyState(),
        val irlContentBlock: StateValue = StateValue.emptyState(),
        val manualVerified: Boolean? = null,
        val startChatState: LoadState = LoadState.NONE,
        val isReacted: Boolean = false
    )

    private val eventFlow = EventFlow()

    /** Handed to a background cleanup task when the view model is cleared. **/
    private val pendingStories: MutableList<String> = mutableListOf()

    /**
     * Created on first use, so building the Retrofit service costs nothing until a request is
     * made.
     */
    private val apiService: IrlApi by lazy {
        ServiceFactory.retrofit().create(IrlApi::class.java)
    }

    /**
     * Holds the latest loadPreview job so the next call can cancel it before starting another.
     */
    private var previewJob: Job? = null

    /**
     * Starts as null and later carries the four-item list built in observeUserConfig.
     */
    private val mutableEvents = MutableLiveData<Any?>(null)
    val events: LiveData<Any?> = mutableEvents

    private val mutableUiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = mutableUiState

    /**
     * The list is copied and cleared before enqueueing so the task gets a fixed snapshot;
     * runCatching keeps a failing context restore or enqueue from skipping super.onCleared.
     */
    override fun onCleared() {
        val toDelete = pendingStories.toList()
        pendingStories.clear()
        if (toDelete.isNotEmpty()) {
            runCatching {
                UserContext.getOrRestoreContext().tracker.enqueue(ClearEditorFileTask(toDelete))
            }
        }
        super.onCleared()
    }

    /**
     * Loading is raised before the coroutine starts, so the UI reacts at once. Both outcomes of
     * the upload end with isDone true; only a non-null result also posts the event and toast.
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
     * Applies the block to the current state and assigns the result.
     */
    private fun emitUpdate(block: UiState.() -> UiState) {
        mutableUiState.value = mutableUiState.value.block()
    }

    fun loadPreviewFeed(previewUserId: String) {
        launch {
            emitUpdate {
                copy(previewLoadState = previewLoadState.withValue(true))
            }
            try {
                val result = apiService.getIrlPreview(previewUserId)
                result.error.handleError()
                val storyList = result.data.profile.irls ?: emptyList()
                // The user's own profile keeps its real list even when empty, and any non-empty
                // list is kept. Another user with no stories (or null irls) gets one placeholder
                // story instead.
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
                emitUpdate {
                    copy(
                        previewFeed = previewFeed.withValue(list),
                        previewLoadState = previewLoadState.withValue(false)
                    )
                }
            } catch (e: Throwable) {
                // On failure only the loading flag is cleared; any previously loaded previewFeed
                // stays in the state.
                logThrowable(e)
                emitUpdate {
                    copy(previewLoadState = previewLoadState.withValue(false))
                }
            }
        }
    }

    /**
     * Public, so it can be called without uploadStory. The event is posted and the toast shown
     * before the state is marked done.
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

    fun loadPreview(userId: String) {
        // A cancelled earlier job still runs its own completion handler, so startChatState is
        // reset for it too.
        previewJob?.cancel()
        val job = launch {
            apiService.startChat(userId).error.handleError()
        }
        // Runs on success, error or cancellation alike, always leaving startChatState at NONE.
        job.invokeOnCompletion {
            mutableUiState.update { state ->
                state.copy(startChatState = LoadState.NONE)
            }
        }
        previewJob = job
    }

    fun observeUserConfig() {
        launch {
            val userConfigFlow = UserContext.getOrRestoreContext().userConfigState.filterNotNull()
            // combine emits nothing until all four sources have produced a value, then re-emits on
            // any change. Because uiState is a source, every state update also pushes a new list.
            // The list order is fixed: urlConfig, userInfo, state, feed.
            combine(
                userConfigFlow.map { it.urlConfig },
                UserContext.getOrRestoreContext().ensureUserInfoState().filterNotNull().distinctUntilChanged(),
                uiState,
                UserContext.getOrRestoreContext().getAttachmentOrCreate(IrlFeedViewModel::class.java).feedFlow,
            ) { urlConfig, userInfo, state, feed ->
                listOf(urlConfig, userInfo, state, feed)
            }.collectLatest {
                mutableEvents.value = it
            }
        }
    }

    /**
     * Despite its name, this sends a react request. The completion handler logs any throwable,
     * including cancellation.
     */
    private fun fetchProfile(identifier: String) {
        launch {
            apiService.react(identifier).error.handleError()
        }.invokeOnCompletion { error ->
            error?.let { logThrowable(it) }
        }
    }

    /**
     * The flag is set before the request and stays set whatever the request's outcome.
     */
    fun markReacted(userId: String) {
        mutableUiState.update {
            it.copy(isReacted = true)
        }
        fetchProfile(userId)
    }

    fun publishTrack(track: IRLTrack) {
        launch {
            emitUpdate {
                copy(isLoading = isLoading.withValue(true))
            }
            try {
                // The request runs on the IO dispatcher; the response's error is checked back in
                // the launching context, and any throwable from either step lands in the catch.
                withContext(Dispatchers.IO) {
                    apiService.publishTrack(track)
                }.error.handleError()
                // The shared feed view model is updated first, then the state is marked done, and
                // the bus event is posted last.
                UserContext.getOrRestoreContext()
                    .getAttachmentOrCreate(IrlFeedViewModel::class.java)
                    .updateTrack(track)
                emitUpdate {
                    copy(
                        isLoading = isLoading.withValue(false),
                        isDone = isDone.withValue(true)
                    )
                }
                EventBus.post(IrlTrackUpdatedEvent(track))
            } catch (e: Throwable) {
                // On failure only loading is cleared; isDone stays as it was, so the screen
                // remains open.
                logThrowable(e)
                emitUpdate {
                    copy(isLoading = isLoading.withValue(false))
                }
            }
        }
    }
}
