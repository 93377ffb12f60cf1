/*
 * Uploads a local image on the IO dispatcher in three steps. First it asks the signing API for an
 * upload form, sending the bucket, MIME type, byte size and dimensions. Next it sends the file to
 * the S3 endpoint that form names, then posts the form's metadata to a second endpoint. The
 * metadata in that last reply is the result.
 */
package unnamed

import android.net.Uri
import androidx.core.net.toFile
import com.bumptech.glide.load.ImageHeaderParser
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.reflect.TypeToken
import okhttp3.MultipartBody
import okhttp3.Request
import pdb.app.network.Result
import pdb.app.network.aws.BizReqBody
import pdb.app.repo.post.ImageSign
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageUploader {
    /**
     * The service is built on first use, so creating an uploader does not touch the API factory.
     */
    private val apiLazy = lazy {
        ApiFactory.instance.retrofit()
            .create(ImageSignApi::class.java)
    }
    private val api by apiLazy

    suspend fun uploadImage(
        photo: Uri,
        type: ImageHeaderParser.ImageType,
    ) = withContext(Dispatchers.IO) {
        // toFile accepts only file-scheme URIs and throws for others, such as content URIs.
        val photoFile = photo.toFile()
        val photoSize = AppUtils.getImageWidthAndHeight(photoFile.absolutePath)
        val bodyResult = api.requestUploadForm(
            BizReqBody(
                bucket = BizType.Normal.type,
                fileType = ImageTypes.getMimeType(type),
                fileSize = photoFile.length(),
                width = photoSize.first,
                height = photoSize.second
            )
        )
        bodyResult.error.checkError()
        val awsResponse = AwsFileUploader.instance.uploadFile(
            file = photoFile,
            fileType = ImageTypes.getMimeType(type),
            endpoint = bodyResult.data!!.s3Endpoint
        )
        // uploadFile hands back a failure rather than throwing it, and a non-null value stops the
        // upload before the metadata post.
        awsResponse?.let { throw it }
        val uploadEndpoint = bodyResult.data!!.uploadEndpoint
        val endpointCall = Request.Builder()
            .url(uploadEndpoint.url)
            .post(
                MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("metadata", uploadEndpoint.formData.serialize())
                    .build()
            )
            .header("NO_AUTH", "true")
            .build()
        val httpResponse = FirebasePerfOkHttpClient.execute(
            ApiFactory.instance.okHttpClient().newCall(endpointCall)
        )
        // The response body is nullable, so imageData may be null when it reaches the JSON parser.
        val imageData = httpResponse.body?.string()
        Log2.debug { "endPointCall Response: $imageData" }
        val imageObject = JsonParser.instance.fromJson<Result<ImageSign>>(
            imageData,
            object : TypeToken<Result<ImageSign>>() {}.type
        )
        imageObject.error.checkError()
        imageObject.data!!.metadata
    }
}
