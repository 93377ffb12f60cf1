/*
 * Uploads a picked image as a story. The original is copied to an upload cache file and uploaded.
 * A screen-sized preview is then drawn from a thumbnail background and the story bitmap, saved,
 * and sent with the original's id to create or update the story. The returned story is upserted
 * into the feed view model attached to the user context, and any throwable is logged and passed to
 * the shared handler.
 */
package pdb.app.user

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import com.bumptech.glide.load.ImageHeaderParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showWarningMessage
import pdb.app.repo.irl.IRLBody
import pdb.app.wording.R
import unnamed.AppContextProvider
import unnamed.AppLogger
import unnamed.BizType
import unnamed.ImageUtil
import unnamed.IrlFeedViewModel
import unnamed.getScreenSize
import unnamed.handleApiError
import unnamed.handleThrowable

suspend fun HomeUserProfileViewModel.uploadStoryImpl(uri: Uri, tempId: String, storyId: String?) {
    val viewModel = this
    // Index 0 is used as the width and index 1 as the height, and the canvas and every draw
    // rectangle use this size.
    val screenSize = getScreenSize().let { android.util.Size(it[0], it[1]) }
    val appCtx = AppContextProvider.get()
    try {
        var isOriginReplace = false
        val originFile = Cache.newFile(Cache.Type.UPLOAD, "origin_" + System.currentTimeMillis())
        ImageUtil.saveImageToFile(appCtx, uri, originFile!!)

        postScreenUpdate(ClearPreviewStateUpdate)

        var imageId: String? = null

        if (originFile != null) {
            imageId = eventChannel.upload(Uri.fromFile(originFile), ImageHeaderParser.ImageType.JPEG, BizType.IRLOrigin)
            isOriginReplace = true
        }

        val imageBg = withContext(Dispatchers.IO) { LoadThumbnailBitmapCoroutine(appCtx, uri, screenSize).run() }

        val bitmapTarget = Bitmap.createBitmap(screenSize.width, screenSize.height, Bitmap.Config.ARGB_8888)
        val cv = Canvas(bitmapTarget)
        // Only the top-left screen-sized region of the thumbnail is drawn as the background,
        // unscaled, into the full canvas.
        cv.drawBitmap(imageBg, Rect(0, 0, screenSize.width, screenSize.height), RectF(0f, 0f, screenSize.width.toFloat(), screenSize.height.toFloat()), null)

        val storyBitmap = withContext(Dispatchers.IO) { LoadStoryBitmapCoroutine(appCtx, uri, screenSize).run() }
        // A null source rect draws the whole story bitmap scaled to fill the canvas, on top of the
        // background.
        cv.drawBitmap(storyBitmap, null, RectF(0f, 0f, screenSize.width.toFloat(), screenSize.height.toFloat()), null)

        val previewFile = Cache.newFile(Cache.Type.UPLOAD, System.currentTimeMillis().toString() + ".jpeg")
        val previewUrl = withContext(Dispatchers.IO) { SavePreviewCoroutine(bitmapTarget, previewFile, viewModel).run() }

        val resultComplete = withContext(Dispatchers.IO) {
            val api = chatRepository
            val body = IRLBody(origin = imageId, preview = previewUrl)
            // An update is sent only when a story id is given and the original upload ran;
            // otherwise a new story is created.
            val r = if (storyId.isNullOrEmpty() || !isOriginReplace) {
                api.createIrl(body)
            } else {
                api.updateIrl(storyId, body)
            }
            // For the two listed error codes, needHideIRL is passed as false to the error handler.
            // The first code also posts the temp id as a screen update, and the second shows the
            // server message, or the common error text, as a warning.
            var needHideIRL = true
            if (r.error.code == "E40642") {
                postScreenUpdate(SetTempIdStateUpdate(tempId))
                needHideIRL = false
            } else if (r.error.code == "E40641") {
                needHideIRL = false
                AppToast.showWarningMessage(r.error.message ?: AppContextProvider.get().getString(R.string.common_error_state))
            }
            r.error.handleApiError(needHideIRL)
            r
        }

        userContext.getAttachment(IrlFeedViewModel::class.java)!!.upsertStory(resultComplete.data)
    } catch (e: Throwable) {
        AppLogger.error(TAG, e)
        e.handleThrowable()
    }
}
