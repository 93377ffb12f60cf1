/*
 * Retrofit declarations that fetch the share link of one item, named by its business kind and id.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.repo.share.ShareLinkData
import retrofit2.http.GET
import retrofit2.http.Path

/** Share links for users, profiles and boards. */
interface ShareLinkApi {
    @GET("/api/v2/share_links/{bizType}/{bizId}")
    suspend fun getShareLink(@Path("bizType") bizType: String, @Path("bizId") bizId: String): Result<ShareLinkData>

    /**
     * Calls the same GET path with the same parameters and result type as getShareLink.
     */
    @GET("/api/v2/share_links/{bizType}/{bizId}")
    suspend fun fetchShareLink(@Path("bizType") bizType: String, @Path("bizId") bizId: String): Result<ShareLinkData>
}
