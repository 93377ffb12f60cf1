package unnamed

import pdb.app.billing.PremiumProduct
import pdb.app.network.Result
import pdb.app.repo.user.PremiumBannerData
import retrofit2.http.GET
import retrofit2.http.Path

/** Premium banner data and the subscription product of the main API. */
interface PremiumApi {
    @GET("/api/v2/users/{userId}/premium/banner")
    suspend fun bannerData(@Path("userId") userId: String): Result<PremiumBannerData>

    @GET("/api/v2/premium/product")
    suspend fun getPremiumProduct(): Result<PremiumProduct>
}
