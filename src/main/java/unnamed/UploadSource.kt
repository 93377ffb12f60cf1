package unnamed

import java.io.File
import pdb.app.network.aws.AWSUploadFormDataV2
import pdb.app.network.aws.BizReqBody

/**
 * Signs and uploads the files of posts and replies.
 */
interface UploadSource {
    /**
     * Uploads [file] of [mediaType] with the data of a previous sign request, reporting progress
     * from 0 to 1; returns the metadata to send with the post.
     */
    suspend fun uploadImage(
        file: File,
        mediaType: String,
        signData: SignData,
        progress: (progress: Double) -> Unit
    ): AWSUploadFormDataV2Metadata

    /** Asks the server where and how to upload the file that [body] describes. */
    suspend fun requestSign(scope: RequestScope, body: BizReqBody): AWSUploadFormDataV2
}

/**
 * The metadata the server returns for an uploaded file; it identifies the file in a post.
 */
typealias AWSUploadFormDataV2Metadata = String

/**
 * The uploader of a post's resources; the same contract as [UploadSource].
 */
typealias ResourceUploader = UploadSource
