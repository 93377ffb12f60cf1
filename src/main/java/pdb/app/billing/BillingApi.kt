/*
 * Declares suspend Retrofit calls for subscription, purchase, redeem, token, coin and
 * premium-state endpoints. Most methods take an @Url whose default is built from payDomain, so
 * evaluating a default is what first triggers the host selection, and passing an explicit URL
 * skips it. The two methods with path-only annotations instead resolve against the Retrofit base
 * URL.
 */
package pdb.app.billing

import pdb.app.network.Result
import pdb.app.network.ResultCursor
import pdb.app.network.bean.NoDataResult

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

import unnamed.Logger
import unnamed.AppPreferences
import unnamed.ApiProvider

interface BillingApi {

    companion object {
        // Pay host picked by staging mode and registered as a known host on first use
        val payDomain by lazy {
            if (AppPreferences.isApiStaging()) {
                "https://pay.staging.example".also {
                    Logger.i("NET", "init pay domain $it")
                    ApiProvider.instance.hosts.add(it)
                }
            } else {
                "https://pay.app.example".also {
                    Logger.i("NET", "init pay domain $it")
                    ApiProvider.instance.hosts.add(it)
                }
            }
        }
    }

    @GET
    suspend fun subscriptions(@Url apiUrl: String = "$payDomain/api/v1/apps/pdb/iap/subscriptions"): Result<PremiumProduct>

    @GET("/api/v2/premium/power_server_data")
    suspend fun getPowerServerData(): Result<PowerServerData>

    @POST
    suspend fun redeem(
        @Url apiUrl: String = "$payDomain/api/v1/apps/pdb/iap/purchases:redeem",
        @Body redeemBody: RedeemBody
    ): Result<RedeemResult>

    @GET
    suspend fun getFortuneProducts(@Url apiUrl: String = "$payDomain/api/v1/apps/pdb/iap/purchases/question_tokens"): Result<QuestionTokenData>

    @GET
    suspend fun flashSale(@Url apiUrl: String = "$payDomain/api/v1/apps/pdb/iap/subscriptions/offers/flash_sale"): Result<FlashSaleData>

    @GET
    suspend fun getCoinProducts(@Url apiUrl: String = "$payDomain/api/v1/apps/pdb/iap/purchases/coins"): ResultCursor<List<CoinProduct>>

    @POST("/api/v2/premium/grace_period")
    suspend fun gracePeriod(): NoDataResult

}
