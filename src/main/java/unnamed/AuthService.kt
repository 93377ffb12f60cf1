package unnamed

import pdb.app.repo.auth.AuthResult
import pdb.app.repo.user.ActiveAccountReqBody
import retrofit2.http.Body
import retrofit2.http.POST

/** Reactivates an account that was scheduled for deletion. */
interface AuthService {
    @POST("/api/v2/auth/reactivate")
    suspend fun activateAccount(@Body body: ActiveAccountReqBody): AuthResult
}
