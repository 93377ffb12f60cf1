package unnamed

import android.net.Uri

/**
 * A cell of the post image strip: either the "add image" slot or an image the user picked.
 */
sealed interface PostImageItem

/**
 * The trailing slot that opens the picker.
 */
object AddPostImage : PostImageItem

/**
 * A picked (or already posted) image; uploadId keys its upload progress.
 */
data class PickedPostImage(
    val uploadId: String,
    val uri: Uri
) : PostImageItem {
    val id: String get() = uploadId
}
