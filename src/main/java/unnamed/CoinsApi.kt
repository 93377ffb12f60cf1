/*
 * Retrofit endpoints for coin features: check-in status and posting, coin packs, and server
 * callbacks reporting watched ads.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.coin.CIDBody
import pdb.app.repo.coin.CoinsAppendPackData
import pdb.app.repo.coin.CoinsCheckInData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface CoinsApi {
    /**
     * check in.
     */
    @POST("/api/v2/coins/check_in")
    suspend fun postCheckIn(): NoDataResult

    /**
     * Shares postCheckIn's path, but as a GET it returns CoinsCheckInData instead of posting.
     */
    @GET("/api/v2/coins/check_in")
    suspend fun getCheckIn(): Result<CoinsCheckInData>

    @GET("/api/v2/coins/packs")
    suspend fun getCoinsPacks(): Result<CoinsAppendPackData>

    /**
     * 模糊频道广告回调
     * @param cid 频道标识
     */
    @POST("/api/v2/coins/ads/callback/blurred_channels")
    suspend fun postBlurredChannelsCallback(@Body cid: CIDBody): NoDataResult

    /**
     * 观看推广币广告，回调给服务端
     */
    @POST("/api/v2/coins/ads/callback/promote_coins")
    suspend fun postPromoteCoinsCallback(): NoDataResult
}
