package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pdb.app.network.Result
import pdb.app.repo.connect.ConnectSoulData
import retrofit2.http.GET

/** The IRL "soul" tab: story friends and bubbles. */
interface ConnectSoulService {
    @GET("/api/v2/irl/soul")
    suspend fun getConnectSoul(): Result<ConnectSoulData>

    /** The soul data once, as a flow; an error answer emits nothing. */
    fun toFlow(): Flow<ConnectSoulData> = flow {
        val result = getConnectSoul()
        val data = result.data
        if (result.error.code.isEmpty() && data != null) emit(data)
    }
}
