package pdb.app.profilebase.post

import pdb.app.network.aws.AWSUploadFormDataV2

/**
 * What the sign request of one local photo was built from, with the signed upload form the server
 * returned: pixel size, file length in bytes and the media (MIME) type sent to the server.
 */
data class PhotoMeta(
    val width: Int,
    val height: Int,
    val size: Long,
    val mediaType: String,
    val sign: AWSUploadFormDataV2,
)
