package unnamed

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.reflect.TypeToken
import okhttp3.MultipartBody
import okhttp3.Request
import pdb.app.network.Result
import pdb.app.network.aws.AWSUploadFormDataV2
import pdb.app.network.aws.BizReqBody
import pdb.app.repo.post.ImageSign
import java.io.File

class ImageSignUploader(val bizType: BizType) : UploadSource {

    val apiService = lazy { ApiProvider.instance.retrofit.create(ImageSignApi::class.java) }

    override suspend fun uploadImage(
        file: File,
        key: String,
        signData: SignData,
        progress: (progress: Double) -> Unit
    ): AWSUploadFormDataV2Metadata {
        // Throws ClassCastException when given any SignData other than AWSUploadFormDataV2, the
        // type requestSign returns.
        return uploadFile(file, key, signData as AWSUploadFormDataV2, progress)
    }

    /**
     * Requests an upload sign for the body, using this uploader's biz type
     */
    override suspend fun requestSign(
        scope: RequestScope, body: BizReqBody
    ): AWSUploadFormDataV2 {
        // This uploader's biz type always replaces whatever type the caller set in the body.
        val bizBody = body.copy(bizType = bizType.type)
        val signResult = getApi().sign(bizBody)
        signResult.error.throwIfError()
        return signResult.data
    }


    fun getApi(): ImageSignApi {
        return apiService.value
    }

    /**
     * Upload file to AWS with form data and return metadata if success
     *
     * @param file Image file to upload
     * @param formData AWS upload form data
     * @param progress Progress of uploading
     */
    suspend fun uploadFile(
        file: File,
        key: String,
        formData: AWSUploadFormDataV2,
        progress: (progress: Double) -> Unit
    ): AWSUploadFormDataV2Metadata {

        // Upload the file to AWS
        val uploadError = AwsFileUploader.uploadFile(
            file, key, formData.s3Endpoint, progress
        )
        // Upload failures are rethrown here, so the metadata endpoint is only called after the
        // file is stored.
        if (uploadError != null) {
            throw uploadError
        }

        // Call the endpoint url with metadata from form data to get metadata
        val endpoint = formData.uploadEndpoint
        val request = Request.Builder().url(endpoint.url)
        val body = MultipartBody.Builder()
        body.setType(MultipartBody.FORM)
        body.addFormDataPart("metadata", endpoint.formData.toJson())
        request.post(body.build()).header("NO_AUTH", "true")

        val call = ApiProvider.instance.okHttpClient.newCall(request.build())
        val response = FirebasePerfOkHttpClient.execute(call)

        val resString = response.body?.string()
        Logger3.debug("Upload") { "endPointCall Response: $resString" }

        val signResult = JsonParser.getInstance()
            .fromJson<Result<ImageSign>>(resString, ImageSignResultType().type)
        signResult.error.throwIfError()
        // Completion is reported only after the metadata response parses without error, not when
        // the file upload itself finishes.
        progress(1.0)
        return signResult.data.metadata
    }

    /**
     * The subclass keeps the generic Result<ImageSign> type at runtime so the parser can read it.
     */
    private class ImageSignResultType : TypeToken<Result<ImageSign>>()
}
