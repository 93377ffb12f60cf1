/*
 * Declares Retrofit calls to the CMS. The static wordings and banner calls default to paths under
 * the CMS domain, while user configs need a full URL from the caller. The domain is resolved once,
 * on first use, by CmsDomainInitializer.
 */
package unnamed

import pdb.app.network.CMSBanner
import pdb.app.network.CMSErrorData
import pdb.app.network.Result
import pdb.app.network.UserConfigs
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

interface CmsApi {

    @GET
    suspend fun getStaticWordings(
        @Url url: String = "${getCmsDomain()}/api/v1/public/wordings/static",
        @Query("lang") lang: String = "en-US"
    ): Result<CMSErrorData>

    @GET
    suspend fun getUserConfigs(@Url url: String): Result<UserConfigs>

    @GET
    suspend fun getBanner(@Url url: String = "${getCmsDomain()}/api/v1/public/banner"): Result<CMSBanner?>

    companion object {

        private val cmsDomainLazy = lazy(CmsDomainInitializer)

        fun getCmsDomain() = cmsDomainLazy.value
    }
}
