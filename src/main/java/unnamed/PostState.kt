package unnamed

import android.net.Uri
import com.bumptech.glide.load.ImageHeaderParser.ImageType

/**
 * The upload state of one image of a post or reply: where it comes from ([sourceUri]), the local
 * file it was copied to ([uri]), its detected [type], the sign data for its upload and whether
 * that data is still valid, and finally the uploaded [url] (the metadata the server returned).
 */
data class PostState(
    val sourceUri: Uri,
    val requestScope: RequestScope,
    val uri: Uri? = null,
    val type: ImageType? = null,
    val metadata: String? = null,
    val signData: SignData? = null,
    val signDataVerified: Boolean = false,
    val status: UploadStatus = UploadStatus.Idle,
    val url: String? = null,
    val uploadResult: String? = null,
)

/**
 * Where an upload stands.
 */
sealed interface UploadStatus {
    /** Not started. */
    object Idle : UploadStatus

    /** Failed; a retry starts it again. */
    data class Failed(val error: Throwable) : UploadStatus
}

/** The upload runs. */
class UploadingStatus : UploadStatus

/** The upload finished; the state holds its url. */
object UploadedStatus : UploadStatus
