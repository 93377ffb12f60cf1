/*
 * Checks a picked image's type, adds a pending local image message to the view model's state, and
 * copies it into an upload cache file off the main thread. It then reads the image's dimensions
 * when needed and hands the message to sendLocalImage. A non-null localImageMessage retries an
 * existing entry and reuses its id, type and local file. A failed copy shows a toast and marks the
 * message permanently failed.
 */
package pdb.app.chat

import android.content.Context
import android.net.Uri
import androidx.core.net.toFile
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import io.getstream.chat.android.models.Message
import io.getstream.chat.android.models.SyncStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showCommonError
import pdb.app.base.toast.showErrorMessage
import pdb.app.wording.R
import io.getstream.chat.android.models.Channel
import unnamed.MessageComponents.LocalImage
import unnamed.ImageTypes
import unnamed.ImageUtil
import unnamed.randomUuid

internal suspend fun ChatViewModel.uploadLocalImage(
    localImageMessage: LocalImage?,
    uri: Uri,
    context: Context,
    chatChannel: Channel,
    replyMessage: Message?,
) {
    // An existing message's type is used first; otherwise the type is detected from the uri.
    val imageType = localImageMessage?.imageType ?: ImageTypes.getImageType(uri, context, uri)
    if (imageType == null || imageType == ImageType.UNKNOWN) {
        val error = context.getString(R.string.image_unknown_type)
        AppToast.showErrorMessage(error)
        return
    }

    // RAW and AVIF are rejected before any state changes, so no pending message appears.
    if (imageType == ImageType.RAW || imageType == ImageType.AVIF) {
        val error = context.getString(R.string.image_unsupported_type)
        AppToast.showErrorMessage(error)
        return
    }

    // A new file goes in the upload cache, named by current milliseconds plus the type's
    // extension.
    val localUri = localImageMessage?.localUri
        ?: Uri.fromFile(Cache.newFile(Cache.Type.UPLOAD, System.currentTimeMillis().toString() + ImageTypes.extensionOf(imageType)))
    val messageId = localImageMessage?.id ?: randomUuid()

    val newMessage = localImageMessage?.copy(syncStatus = SyncStatus.IN_PROGRESS) ?: LocalImage(
        id = messageId,
        uri = uri,
        localUri = localUri,
        imageType = imageType,
        replyMessage = replyMessage,
    )
    localImageMessages[messageId] = newMessage
    // The list is published before copying so the UI shows the pending image at once.
    localImageState.value = localImageMessages.values.toList()

    val toUpload = localImageMessages[messageId]

    // The copy is skipped only when the entry is already marked uploaded, for example on a retry.
    if (toUpload?.isUploaded != true) {
        val copy = withContext(Dispatchers.IO) {
            ImageUtil.copyAndCompressIfNeeded(
                context,
                uri,
                localUri,
            )
        }

        if (!copy) {
            AppToast.showCommonError()
            updateLocalImage(messageId) { copy(syncStatus = SyncStatus.FAILED_PERMANENTLY) }
            return
        }

        updateLocalImage(messageId) { copy(isUploaded = true) }
    }

    // Size not known yet: read it from the saved file before sending
    val toSend = localImageMessages[messageId]
    // The message is sent at once when its entry is gone or its defaultSize exceeds 1.
    if (toSend == null || toSend.defaultSize > 1) {
        sendLocalImage(messageId, chatChannel, replyMessage)
        return
    }
    val imageSize = withContext(Dispatchers.IO) {
        // A read failure gives null, and the message is then sent without updated dimensions.
        runCatching {
            ImageUtil.getImageSizeFromPath(localUri.toFile().absolutePath)
        }.getOrNull()
    }
    if (imageSize != null) {
        // An index missing from the size result falls back to defaultSize.
        updateLocalImage(messageId) { copy(width = imageSize.getOrNull(0) ?: defaultSize, height = imageSize.getOrNull(1) ?: defaultSize) }
    }
    sendLocalImage(messageId, chatChannel, replyMessage)
}
