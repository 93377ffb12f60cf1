/*
 * Uploads a file to the S3 endpoint given by an earlier upload-form result. It then posts that
 * result's form metadata to its upload endpoint and parses the reply as Result<AudioS3Data>. Both
 * steps run in this order and block the calling thread.
 */
package pdb.app.profilebase.post

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.File
import okhttp3.MultipartBody
import okhttp3.Request
import pdb.app.network.Result
import pdb.app.network.aws.AWSUploadFormDataV2
import pdb.app.network.aws.AudioS3Data
import unnamed.ApiProvider
import unnamed.AwsFileUploader
import unnamed.JsonParser
import unnamed.Logger3
import com.google.gson.reflect.TypeToken
import unnamed.handleError

class S3UploadCall(
    private val file: File,
    private val mediaType: String,
    private val result: Result<AWSUploadFormDataV2>
) {
    fun call(): Result<AudioS3Data> {
        // A non-null return is the upload error and is rethrown, so the endpoint is never called
        // after a failed upload.
        AwsFileUploader.uploadFile(file, mediaType, result.data.s3Endpoint)?.also {
            throw it
        }
        val uploadEndpoint = result.data.uploadEndpoint
        val requestBuilder = Request.Builder()
            .url(uploadEndpoint.url)
        val bodyBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
        bodyBuilder.addFormDataPart(
            "metadata",
            uploadEndpoint.formData.toJson()
        )
        val request = requestBuilder
            .post(bodyBuilder.build())
            .header("NO_AUTH", "true")
            .build()
        val response = FirebasePerfOkHttpClient.execute(
            ApiProvider.client.httpClient()
                .newCall(request)
        )
        val body = response.body?.string()
        Logger3.debug("Upload") { "endPointCall Response: $body" }
        // The TypeToken keeps the generic AudioS3Data type that a plain class literal would lose.
        val updateResult = JsonParser.gson().fromJson<Result<AudioS3Data>>(
            body,
            object : TypeToken<Result<AudioS3Data>>() {}.type
        )
        // Errors are handled without a toast, and the parsed result is still returned to the
        // caller.
        handleError(updateResult.error, showToast = false)
        return updateResult
    }
}
