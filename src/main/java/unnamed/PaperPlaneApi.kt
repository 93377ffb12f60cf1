/*
 * Retrofit endpoint that fetches one paper plane by id, with planeId substituted into the URL
 * path.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.repo.paperplane.PaperPlaneData
import retrofit2.http.GET
import retrofit2.http.Path

interface PaperPlaneApi {
    /**
     * 获取纸飞机
     */
    @GET("/api/v2/paper_planes/{planeId}")
    suspend fun getPaperPlane(@Path("planeId") planeId: String): Result<PaperPlaneData>
}
