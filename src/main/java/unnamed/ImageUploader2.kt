/*
 * Uploads a local image file in three network steps on the IO dispatcher and returns the metadata
 * string from the final reply. It asks ImageSignApi for signed upload data, using the file's MIME
 * type, byte size and pixel size. It then sends the file to the returned S3 endpoint, posts the
 * form metadata as multipart to a second endpoint, and parses the reply with Gson.
 */
package unnamed

import pdb.app.repo.post.ImageSign
import android.net.Uri
import androidx.core.net.toFile
import com.bumptech.glide.load.ImageHeaderParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.Request
import pdb.app.network.Result
import pdb.app.network.aws.BizReqBody

class ImageUploader2 {
    /**
     * Created on first access, once per uploader instance.
     */
    private val serviceLazy: Lazy<ImageSignApi> = lazy {
        ApiProvider.retrofit().create(ImageSignApi::class.java)
    }

    private val service: ImageSignApi
        get() = serviceLazy.value

    suspend fun upload(uri: Uri, type: ImageHeaderParser.ImageType, scene: UploadScene) = uploadImage(uri, type, scene)

    suspend fun uploadImage(uri: Uri, type: ImageHeaderParser.ImageType, scene: UploadScene = BizType.Normal): String = withContext(Dispatchers.IO) {
        // toFile accepts only file-scheme URIs and throws for others, such as content URIs.
        val original = uri.toFile()
        val (width, height) = ImageUtil.getImageSizeFromPath(original.absolutePath)

        // Phase 1: get the upload form from the backend.
        val signed = service.sign(
            BizReqBody(
                bizType = scene.type,
                contentType = ImageTypes.getMimeType(type),
                filesize = original.length(),
                width = width,
                height = height
            )
        )
        // The signed data carries both the S3 endpoint and the upload endpoint used below.
        signed.error.checkError()

        // A non-null result is the upload failure.
        AwsFileUploader
            .uploadFile(original, ImageTypes.getMimeType(type), signed.data.s3Endpoint)
            ?.let { throw it }

        // Phase 2: post the form metadata to the upload endpoint.
        val endpoint = signed.data.uploadEndpoint
        val request = Request.Builder()
            .url(endpoint.url)
            .post(with(MultipartBody.Builder()) {
                setType(MultipartBody.FORM)
                addFormDataPart("metadata", endpoint.formData.toJson())
                build()
            })
            .header("NO_AUTH", "true")
            .build()

        // This is a blocking call, which the IO dispatcher above accommodates.
        val response = ApiProvider.okHttpClient().newCall(request).execute()
        val body = response.body?.string()

        Logger.debug { "endPointCall Response: $body" }
        // The TypeToken subclass keeps the generic Result<ImageSign> type, which erasure would
        // otherwise lose.
        val result = JsonParser.gson().fromJson<Result<ImageSign>>(body, ImageSignResultType().type)
        result.error.checkError()
        result.data.metadata
    }
}
