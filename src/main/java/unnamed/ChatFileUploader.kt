/*
 * Uploads chat attachments for the Stream chat client by implementing its FileUploader, accepting
 * images of a detected type and audio files and refusing anything else. Both accepted paths follow
 * the same three steps. They ask the backend API for a signed upload, send the bytes to the S3
 * endpoint it returns, then post the returned form metadata to a second endpoint whose JSON reply
 * holds the final URLs. The two uploadFile overloads share sendFile, and the two uploadImage
 * overloads share the five-argument one. The image path turns every exception into a Failure
 * result, while the audio path throws when signing or the S3 step fails.
 */
package unnamed

import android.media.MediaMetadataRetriever
import android.webkit.MimeTypeMap
import com.bumptech.glide.load.ImageHeaderParser
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.reflect.TypeToken
import io.getstream.chat.android.models.UploadedFile
import java.io.File
import java.io.FileInputStream
import kotlin.math.ceil
import okhttp3.Call
import okhttp3.MultipartBody
import okhttp3.Request

import pdb.app.im.api.ChatImageData
import pdb.app.im.api.IMAPI
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import unnamed.ImageTypes
import unnamed.ApiProvider
import io.getstream.result.Result as CallResult
import io.getstream.result.Error
import io.getstream.chat.android.client.uploader.FileUploader
import unnamed.JsonParser
import io.getstream.chat.android.client.utils.ProgressCallback
import pdb.app.network.Result
import pdb.app.network.aws.AudioS3Data
import pdb.app.network.aws.AudioSignBody
import unnamed.AwsFileUploader
import unnamed.ImageSignApi
import pdb.app.network.aws.UploadSignedReqBody
import pdb.app.network.checkError
import pdb.app.network.hasError
import pdb.app.network.logError
import pdb.app.network.toApiError

/**
 * Holds no fields, so one instance can serve every upload; each call builds its own Retrofit
 * service and OkHttp call.
 */
class ChatFileUploader : FileUploader {

    /**
     * Uploads the file to the server using the method that return uri of uploaded file.
     *
     * @param channelType The channel type.
     * @param channelId The channel ID.
     * @param file The file to upload.
     * @return [CallResult] response with data as URI of uploaded file
     * or [Error] response with detailed information about the error
     */
    override fun uploadFile(
        channelType: String,
        channelId: String,
        userId: String,
        file: File,
    ): CallResult<UploadedFile> {
        return sendFile(channelType, channelId, userId, file, null)
    }

    /**
     * Uploads the file to the server using the method that return uri of uploaded file.
     *
     * @param channelType The channel type.
     * @param channelId The channel ID.
     * @param file The file to upload.
     * @param callback used to report file upload progress.
     * @return [CallResult] response with data as URI of uploaded file
     * or [Error] response with detailed information about the error
     */
    override fun uploadFile(
        channelType: String,
        channelId: String,
        userId: String,
        file: File,
        callback: ProgressCallback,
    ): CallResult<UploadedFile> {
        return sendFile(channelType, channelId, userId, file, callback)
    }

    /**
     * Uploads the image to the server using the method that return uri of uploaded image.
     *
     * @param channelType The channel type.
     * @param channelId The channel ID.
     * @param file The image file to upload.
     * @return [CallResult] response with data as URI of uploaded file
     * or [Error] response with detailed information about the error
     */
    override fun uploadImage(
        channelType: String,
        channelId: String,
        userId: String,
        file: File,
    ): CallResult<UploadedFile> {
        // Delegates with a callback whose methods do nothing, so both image overloads run the same
        // code.
        return uploadImage(channelType, channelId, userId, file, NoOpUploadCallback())
    }

    override fun uploadImage(
        channelType: String,
        channelId: String,
        userId: String,
        file: File,
        callback: ProgressCallback,
    ): CallResult<UploadedFile> {
        // Any exception below, such as a null sign body or a JSON parse failure, is caught at the
        // end, logged and returned as a Failure with the message "send image error".
        try {
            // Detect the type from the file header, falling back to the file extension
            val mimeType = FileInputStream(file).use { fileStream ->
                var imageType: ImageHeaderParser.ImageType? = DefaultImageHeaderParser().getType(fileStream)
                // Glide's header parser reports UNKNOWN rather than null when it cannot tell the
                // type; turning that into null lets the elvis operator fall back to the file
                // extension.
                if (imageType === ImageHeaderParser.ImageType.UNKNOWN) {
                    imageType = null
                }
                imageType ?: ImageTypes.getImageTypeFromExtension(file.name)
            }
            // An UNKNOWN value here can only come from the extension lookup, and the upload stops
            // before any request is made.
            if (mimeType === ImageHeaderParser.ImageType.UNKNOWN) {
                return CallResult.Failure(Error.GenericError("Unsupported image type"))
            }
            val imageMimeType = ImageTypes.getMimeType(mimeType)
            // Step one requests a signed upload for this MIME type; a null body throws
            // NullResponseException, which the catch turns into a Failure.
            val imageSign = ApiProvider.retrofit().create(IMAPI::class.java)
                .uploadChatImage(
                    UploadSignedReqBody(
                        0,
                        imageMimeType
                    )
                )
                .execute().body()
                ?: throw NullResponseException()
            // The error message is preferred, and the error code becomes the message when the
            // message is absent.
            if (imageSign.error.hasError()) {
                return CallResult.Failure(
                    Error.ThrowableError(
                        imageSign.error.message ?: imageSign.error.code,
                        imageSign.error.toApiError()
                    )
                )
            }
            val imageSignData = imageSign.data
            // Step two sends the bytes to S3; a non-null return is the error, so null means the
            // upload succeeded.
            var apiError = AwsFileUploader.uploadFile(
                file, imageMimeType,
                imageSignData.s3Endpoint
            )

            if (apiError != null) {
                return CallResult.Failure(
                    Error.ThrowableError(
                        apiError.message ?: "",
                        apiError as Throwable
                    )
                )
            }
            // Step three posts the sign's form data as a single JSON "metadata" part to the upload
            // endpoint, with a NO_AUTH header on the request, and the reply carries the stored
            // image's URLs.
            val url = imageSignData.uploadEndpoint.url
            val endPointCall = Request.Builder().url(url)
            val requestBodyBuilder = MultipartBody.Builder()
            requestBodyBuilder.setType(MultipartBody.FORM)
            requestBodyBuilder.addFormDataPart(
                "metadata",
                imageSignData.uploadEndpoint.formData.toJson()
            )
            val call: Call = ApiProvider.okHttpClient().newCall(
                endPointCall.post(requestBodyBuilder.build())
                    .header("NO_AUTH", "true").build()
            )
            val response = FirebasePerfOkHttpClient.execute(call)
            val responseString = response.body?.string()

            AppLogger.debug { "endPointCall Response: $responseString" }
            // The TypeToken subclass keeps the full generic Result<ChatImageData> type for Gson,
            // which a plain class reference would erase.
            val result: Result<ChatImageData> =
                JsonParser.instance.fromJson(responseString, ChatImageResultType().type)
            if (result.error.hasError()) {
                return CallResult.Failure(
                    Error.ThrowableError(
                        result.error.message ?: result.error.code,
                        result.error.toApiError()
                    )
                )
            }

            // fileUrl gets the original, and thumbUrl gets the small size or null; extraData
            // "previewUrl" always holds a URL, falling back to the original when no small size
            // exists.
            val fullResUrl: String = result.data.imageExtend.origin.url
            val previewUrl: String? = result.data.imageExtend.sizes.small?.url
            val thumbUrl: String = result.data.imageExtend.sizes.small?.url
                ?: result.data.imageExtend.origin.url
            return CallResult.Success(
                UploadedFile(
                    fileUrl = fullResUrl,
                    thumbUrl = previewUrl,
                    extraData = mapOf("previewUrl" to thumbUrl)
                )
            )
        } catch (t: Throwable) {
            logError(t, "PDB_IM")
            return CallResult.Failure(Error.ThrowableError("send image error", t))
        }
    }

    private fun sendFile(
        channelType: String,
        channelId: String,
        userId: String,

        file: File,
        callback: ProgressCallback?,

        ): CallResult<UploadedFile> {

        // The type comes from the extension alone; an unknown extension gives null and ends in the
        // unsupported branch.
        val ext = MimeTypeMap.getFileExtensionFromUrl(file.absolutePath)
        var fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)

        // Only MIME strings containing "audio", such as audio/mpeg, are sent here; any other type
        // gets a Failure.
        if (fileMimeType != null && fileMimeType.contains("audio")) {
            val mmr = MediaMetadataRetriever()
            // release runs in finally, so the retriever is freed even when setDataSource throws on
            // an unreadable file.
            val durationStr = try {
                mmr.setDataSource(file.absolutePath)
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            } finally {
                mmr.release()
            }
            val duration: Long = durationStr!!.toLong()
            // The duration is in milliseconds, and integer division truncates it to tenths before
            // ceil rounds up to whole seconds; for example, 2345 ms gives 23, then 2.3f, then 3.
            val sec: Float = (duration / 100) / 10f
            val recordLength = ceil(sec).toInt()

            //1. get sign and upload file
            val imageSign = ApiProvider.retrofit().create(ImageSignApi::class.java)
                .signAudio(AudioSignBody(fileMimeType, recordLength)).execute().body()
                ?: throw RuntimeException("Get upload sign error.")
            imageSign.error.checkError(false)
            // A failed S3 upload is thrown as it is, so it leaves uploadFile as an exception
            // rather than a Failure.
            val apiError = AwsFileUploader.uploadFile(
                file, fileMimeType,
                imageSign.data.s3Endpoint
            )
            if (apiError != null) throw apiError

            //2. upload file endpoint
            val endPointInput = Request.Builder().url(imageSign.data.uploadEndpoint.url)
            // This is the same metadata post as in the image path, but the reply is parsed as
            // AudioS3Data.
            val requestBodyBuilder = MultipartBody.Builder()
            requestBodyBuilder.setType(MultipartBody.FORM)
            requestBodyBuilder.addFormDataPart(
                "metadata",
                imageSign.data.uploadEndpoint.formData.toJson()
            )
            val call: Call = ApiProvider.okHttpClient().newCall(
                endPointInput.post(requestBodyBuilder.build()).header("NO_AUTH", "true")
                    .build()
            )
            val endPointCall = FirebasePerfOkHttpClient.execute(call)
            val responseString = endPointCall.body?.string()
            AppLogger.debug { "endPointCall Response: $responseString" }
            val endPointRes: Result<AudioS3Data> = JsonParser.instance.fromJson(
                responseString,
                AudioS3ResultType().type
            )
            endPointRes.error.checkError(false)
            // deleteOnExit only schedules removal for when the JVM exits; runCatching swallows any
            // failure, so a successful upload is still reported.
            runCatching {
                file.deleteOnExit()
            }
            // Audio results carry only the file URL, with no thumbnail or extra data.
            return CallResult.Success(UploadedFile(fileUrl = endPointRes.data.audioExtend.url))
        } else {
            return CallResult.Failure(Error.GenericError("unsupported send file now"))
        }
    }

    /**
     * Empty subclasses that capture the full generic Result types for Gson, one for each parsing
     * step above.
     */
    class ChatImageResultType : TypeToken<Result<ChatImageData>>()

    class AudioS3ResultType : TypeToken<Result<AudioS3Data>>()

    /**
     * Ignores every event; used when a caller of uploadImage supplies no callback.
     */
    class NoOpUploadCallback : ProgressCallback {
        override fun onSuccess(url: String?) {}
        override fun onError(error: Error) {}
        override fun onProgress(bytesUploaded: Long, totalBytes: Long) {}
    }
}
