package unnamed

import pdb.app.network.bean.NoDataResult
import pdb.app.repo.BubbleMessage
import retrofit2.http.Body
import retrofit2.http.POST

/** Sends a "happy bubble" message to matching users. */
interface BubbleService {
    @POST("/api/v2/bubbles")
    suspend fun send(@Body body: BubbleMessage): NoDataResult
}
