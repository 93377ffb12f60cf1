package unnamed

import pdb.app.network.bean.NoDataResult
import pdb.app.repo.user.OnlineLikeUserBody
import retrofit2.http.Body
import retrofit2.http.POST

/** Liking a user met nearby or online. */
interface LikeUserApi {
    @POST("/api/v2/online_users/like")
    suspend fun likeUser(@Body body: OnlineLikeUserBody): NoDataResult
}
