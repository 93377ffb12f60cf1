// Stand-in for the Stream Chat SDK's io.getstream.chat.android.models.Attachment and UploadedFile
// (the SDK is not served).
package io.getstream.chat.android.models

import java.io.File

data class Attachment(
    val authorName: String? = null,
    val authorLink: String? = null,
    val titleLink: String? = null,
    val thumbUrl: String? = null,
    val imageUrl: String? = null,
    val assetUrl: String? = null,
    val ogUrl: String? = null,
    val mimeType: String? = null,
    val fileSize: Int = 0,
    val title: String? = null,
    val text: String? = null,
    val type: String? = null,
    val image: String? = null,
    val name: String? = null,
    val fallback: String? = null,
    val originalHeight: Int? = null,
    val originalWidth: Int? = null,
    val upload: File? = null,
    val uploadState: UploadState? = null,
    val extraData: Map<String, Any> = emptyMap()
) {
    sealed class UploadState {
        object Idle : UploadState()
        data class InProgress(val bytesUploaded: Long, val totalBytes: Long) : UploadState()
        object Success : UploadState()
        /**
         * Holds only a message string here; the SDK's Failed state carries a Stream Error instead.
         */
        data class Failed(val message: String) : UploadState()
    }
}

data class UploadedFile(
    val fileUrl: String,
    val thumbUrl: String? = null,
    val extraData: Map<String, Any> = emptyMap()
)
