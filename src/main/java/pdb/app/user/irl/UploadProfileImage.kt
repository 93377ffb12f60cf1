/*
 * Posts a picked image as an IRL image comment on the story's feed. The steps run in order: copy
 * and compress the image into the upload cache, detect its type, upload it, then send the comment
 * on the Default dispatcher. The result of handleError on the comment's error is returned.
 */
package pdb.app.user.irl

import android.content.Context
import android.net.Uri
import com.bumptech.glide.load.ImageHeaderParser
import java.io.File
import java.io.FileInputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import pdb.app.repo.irl.IRLCommentBody
import pdb.app.wording.R
import unnamed.BizType
import unnamed.EditorStoryItem
import unnamed.ImageTypes
import unnamed.ImageUploader
import unnamed.ImageUtil
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import unnamed.handleError

class UploadProfileImage(
  private val context: Context,
  private val uri: Uri,
  private val needDeletedFile: Ref.ObjectRef<File?>,
  private val model: HomeFeedsViewModel,
  private val profileStory: EditorStoryItem,
) {
  suspend operator fun invoke(): Boolean {
    // The timestamp in the name keeps each upload's cache file distinct.
    val destFile = Cache.fileFor(
      type = Cache.Type.UPLOAD,
      name = "profile_reply_${System.currentTimeMillis()}",
    )
    val destUri = Uri.fromFile(destFile)
    ImageUtil.copyAndCompressIfNeeded(context, uri, destUri)

    // This is set only after the copy returns, so the caller receives the temp file through the
    // shared reference and can remove it. If the copy fails, the reference is left unchanged.
    needDeletedFile.element = destFile
    val cacheFile = destFile.let {
      // The header parser reads the copied file first. Only when it answers UNKNOWN does the code
      // fall back to ImageTypes, which uses the copy's URI and the source URI.
      val imageType = FileInputStream(it).use { fis ->
        DefaultImageHeaderParser()
          .getType(fis)
          .takeIf { type -> type != ImageHeaderParser.ImageType.UNKNOWN }
          ?: ImageTypes.getImageType(destUri, context, uri)
      }
      // If the image is still untyped, a RuntimeException with a localized message stops the flow
      // before any upload or comment.
      if (imageType == null || imageType == ImageHeaderParser.ImageType.UNKNOWN) {
        throw RuntimeException(context.getString(R.string.image_unknown_type))
      }
      ImageUploader().upload(destUri, imageType, BizType.Normal)
    }

    // The uploaded image value becomes the comment's image, with "[image]" as the message text.
    val commentResult = withContext(Dispatchers.Default) {
      model.feedRepository.commentIrl(
        id = profileStory.feed().id,
        body = IRLCommentBody(
          message = "[image]",
          image = cacheFile,
        )
      )
    }

    return handleError(commentResult.error)
  }
}
