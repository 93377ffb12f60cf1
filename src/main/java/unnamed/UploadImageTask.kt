/*
 * Runs one image upload as a queued task. On the IO dispatcher it asks for a signed target,
 * uploads the file there, commits the upload's form fields, reloads the user, and then stores the
 * new info on the main thread. Any failed step throws, which ends execute before the later steps.
 * onSuccess and onError each post a CropResult to the screen's avatarState, but only while the
 * weakly held view model still exists.
 */
package unnamed

import android.net.Uri
import androidx.core.net.toFile
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.Request
import pdb.app.common.UserContext
import pdb.app.network.Result
import pdb.app.im.api.IMAPI
import pdb.app.network.aws.UploadSignedReqBody
import pdb.app.repo.post.ImageSign
import pdb.app.repo.user.UserInfo
import pdb.app.user.setting.CropResult
import pdb.app.user.setting.UserProfileSettingViewModel

/**
 * Uploads a new avatar (bizType 1) or background (bizType 2) in the three upload steps (sign, form
 * upload, commit), then reloads the user. The screen that started it ([reference]) hears the outcome
 * through its avatarState; on failure the user info from before the change ([userInfo]) comes back.
 */
class UploadImageTask(
    private val userContext: UserContext,
    private val userInfo: UserInfo,
    private val uri: Uri,
    private val uploadBody: UploadSignedReqBody,
    private val backgroundCover: String? = null,
    private val reference: WeakReference<UserProfileSettingViewModel>,
) : ReadTask {

    /**
     * There is one id per bizType, so an avatar upload and a background upload never share an id.
     */
    override val id: String = "uploadImage${uploadBody.bizType}"
    override val retryIfError: Boolean = true
    override val oneshot: Boolean = true

    /**
     * This is the kind written into CropResult: 2 when the body is an avatar, otherwise 1.
     */
    private val type: Int get() = if (uploadBody.isAvatar()) 2 else 1

    override suspend fun execute(firstRun: Boolean) = withContext(Dispatchers.IO) {
        // toFile accepts only file-scheme uris and throws for any other, so the image must already
        // be a local file.
        val file = uri.toFile()
        // Step one is a blocking Retrofit call; a missing body counts as a failure.
        val signed = ApiProvider.retrofit().create(IMAPI::class.java).uploadChatImage(uploadBody).execute().body()
            ?: throw IllegalStateException("empty sign response")
        signed.error.throwIfFailed(false)
        // uploadFile returns its error instead of throwing, so it is thrown here to stop before
        // the commit.
        AwsFileUploader.uploadFile(file, uploadBody.contentType, signed.data.s3Endpoint)?.let { throw it }
        val endpoint = signed.data.uploadEndpoint
        // Step three posts the endpoint's form fields as JSON in a single metadata part.
        val request = Request.Builder()
            .url(endpoint.url)
            .post(MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("metadata", endpoint.formData.toJson()).build())
            .header("NO_AUTH", "true")
            .build()
        val body = ApiProvider.okHttpClient().newCall(request).execute().body?.string()
        // ImageSignResultType gives Gson the generic type it needs to read Result<ImageSign>.
        val result = JsonParser.gson().fromJson<Result<ImageSign>>(body, ImageSignResultType().type)
        result.error.throwIfFailed(false)
        val user = UserRepository().api.userInfo(userContext.userId)
        user.error.throwIfFailed(false)
        // The fresh user info is stored on the main thread.
        withContext(Dispatchers.Main) { userContext.setUserInfo(user.data.userInfo, true) }
    }

    override fun onSuccess() {
        reference.get()?.avatarState?.value = CropResult(type, uri, uploadDone = true)
    }

    override fun onError(t: Throwable) {
        AppLogger.e("UploadImageTask", t)
        // userInfo was captured when the task was made, so any user info stored since then is
        // replaced as well.
        userContext.setUserInfo(userInfo)
        reference.get()?.avatarState?.value = CropResult(type, uri, uploadDone = true, isError = true)
    }
}
