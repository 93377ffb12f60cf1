package pdb.app.user.irl.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.load.ImageHeaderParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessResource
import pdb.app.common.UserContext
import pdb.app.network.IRLSettings
import pdb.app.repo.irl.IRLFeed
import pdb.app.repo.irl.Story
import pdb.app.repo.user.UserInfo
import pdb.app.user.irl.editor.widgets.StoryMaskEditorView
import pdb.app.wording.R
import java.io.File
import unnamed.AppEventBus
import unnamed.AppLogger
import unnamed.IRLSticker
import unnamed.IRLStoryStore
import unnamed.ImageUploader
import unnamed.OnBoardingPhotoChangedEvent
import unnamed.RequestState
import unnamed.StoryChangedEvent
import unnamed.StoryDraft
import unnamed.StoryEditorTip
import unnamed.UploadScene
import unnamed.UriCopier
import unnamed.openChatWith
import unnamed.screenWidth
import unnamed.showErrorToast
import unnamed.storyImageSize
import unnamed.trackEvent

class StoryEditorViewModel(
    private val imageUploader: ImageUploader
) : ViewModel() {
    private val TAG = javaClass.simpleName

    private val uiState = MutableStateFlow(UiState())

    // Tips shown in the editor; null when there is nothing to show
    private val liveEvents: MutableLiveData<List<StoryEditorTip>?> = MutableLiveData()

    private fun setState(reducer: UiState.() -> UiState) {
        uiState.update(reducer)
    }

    fun observeTips(
        settings: Flow<IRLSettings?>,
        userInfo: Flow<UserInfo>,
        feed: Flow<IRLFeed?>
    ) {
        viewModelScope.launch {
            // combine emits only once every input has emitted. Off shows when settings are missing
            // or disabled. NoVerified shows only when verification is required and the user is
            // unverified or has no stories.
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

    fun chatWith(userId: String) {
        viewModelScope.launch {
            openChatWith(userId, { state ->
                uiState.update { it.copy(chatState = RequestState.LOADING) }
            }, null) {
                trackEvent("meetNearbyUserChat")
                false
            }
        }
    }

    fun createOrUpdateStory(
        maskEditorView: StoryMaskEditorView,
        story: StoryDraft,
        bitmap: Bitmap?,
        fromOnBoarding: Boolean,
        context: Context
    ) {
        viewModelScope.launch {
            val size = storyImageSize()
            AppLogger.info(msg = "createOrUpdateStory size = $size")
            try {
                val stickers = maskEditorView.getStickers()
                    .filterIsInstance<IRLSticker>()
                    .map { it.toStickerInfo() }
                var originFile: File? = null
                val uri = story.originUri
                // An empty draft story means a new story: storyId stays null, which also selects
                // the "createIRL" event below.
                val storyId = story.story.takeIf { !it.isEmpty() }?.id
                // The original is copied and uploaded only when the draft has a source URI;
                // otherwise originImage stays null.
                if (uri != null) {
                    originFile = Cache.newFile(Cache.Type.UPLOAD, "origin_" + System.currentTimeMillis())
                    UriCopier.copy(context, uri, originFile!!)
                }

                var originImage: String? = null
                val file = originFile
                if (file != null) {
                    originImage = imageUploader.upload(
                        Uri.fromFile(file),
                        ImageHeaderParser.ImageType.JPEG,
                        UploadScene.IRLOrigin
                    )
                }

                // A screenshot narrower than half the screen is reported but still used.
                if (bitmap != null && bitmap.width < screenWidth() / 2) {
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
                // A blank-looking screenshot is only reported; the story is still saved.
                if (isSingleColor == true) {
                    AppLogger.report(throwable = IllegalStateException("Invalid screenShotBitmap"))
                }

                // The background is loaded at a tenth of the story size, e.g. 1080 × 1920 gives
                // 108 × 192, and is then stretched over the full canvas behind the foreground.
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
                        // If the background did not come back at the reduced width, only its
                        // top-left story-sized area is drawn.
                        Rect(0, 0, size.width, size.height)
                    },
                    RectF(0.0f, 0.0f, size.width.toFloat(), size.height.toFloat()),
                    null
                )
                val foreground = withContext(Dispatchers.IO) {
                    story.loadBitmap(context, size.width, size.height)
                }
                // A null source rect scales the whole foreground onto the canvas. It must be drawn
                // after the background, and the masks after it, so each layer sits on top of the
                // previous one.
                canvas.drawBitmap(
                    foreground,
                    null,
                    RectF(0.0f, 0.0f, size.width.toFloat(), size.height.toFloat()),
                    null
                )
                maskEditorView.drawMasks(canvas)

                val imageFile = Cache.newFile(Cache.Type.UPLOAD, "${System.currentTimeMillis()}.jpeg")
                val image = withContext(Dispatchers.IO) {
                    // Compressed at JPEG quality 90 on the IO dispatcher.
                    imageFile!!.outputStream().use { storyBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                    imageFile.absolutePath
                }

                val result = withContext(Dispatchers.IO) {
                    UserContext.current().getService(IRLStoryStore::class.java)
                        .saveStory(storyId, originImage, image, stickers, fromOnBoarding)
                }
                val data = result.data
                // A story flagged for face clearing stops here, before any event, toast, tracking
                // or store update, and saveResult keeps its old value. The screen reacts to
                // clearFaceStory instead.
                if (data.clearFaceExpected == true) {
                    setState { copy(clearFaceStory = data) }
                    return@launch
                }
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
                // The store and the current user are updated only after a successful save without
                // face clearing.
                UserContext.current().getService(IRLStoryStore::class.java).update(data)
                UserContext.current().updateUser { it.copy(irlStory = data) }
                setState { copy(saveResult = true) }
            } catch (e: Throwable) {
                AppLogger.error(TAG, e)
                e.showErrorToast()
                setState { copy(saveResult = false) }
            }
        }
    }

    data class UiState(
        val verifyRequired: Boolean? = null,
        val chatState: RequestState? = null,
        val clearFaceStory: Story? = null,
        val saveResult: Boolean? = null
    )
}
