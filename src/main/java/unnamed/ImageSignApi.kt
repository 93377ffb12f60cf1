package unnamed

import pdb.app.network.Result
import pdb.app.network.aws.AWSUploadFormDataV2
import pdb.app.network.aws.AudioSignBody
import pdb.app.network.aws.BizReqBody
import retrofit2.http.Body
import retrofit2.http.POST

/** Upload signatures: where and how to upload an image or a voice clip (S3-style form POST). */
interface ImageSignApi {
    @POST("/api/v2/images/sign")
    suspend fun sign(@Body body: BizReqBody): Result<AWSUploadFormDataV2>

    @POST("/api/v2/images/sign")
    suspend fun requestUploadForm(@Body body: BizReqBody): Result<AWSUploadFormDataV2>

    /** Sign for a voice clip; the call is run with execute(). */
    @POST("/api/v2/audios/sign")
    fun signAudio(@Body body: AudioSignBody): retrofit2.Call<Result<AWSUploadFormDataV2>>
}
