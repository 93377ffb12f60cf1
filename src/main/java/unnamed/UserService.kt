/*
 * Declares Retrofit endpoints that read a user's info and set that user's birth year and gender.
 */
package unnamed

import pdb.app.im.api.IMAPI.BirthYear
import pdb.app.network.Result
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.user.GenderBody
import pdb.app.repo.user.UserData
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

/** The signed-in user's info, birth year and gender. */
interface UserService {
    @GET("/api/v2/users/{userId}")
    suspend fun getUserInfo(@Path("userId") userId: String): Result<UserData>

    /**
     * Both updates answer with only an error part, so success is judged from that error alone.
     */
    @PUT("/api/v2/users/{userId}/birth_year")
    suspend fun updateBirthYear(@Path("userId") userId: String, @Body body: BirthYear): NoDataResult

    @PUT("/api/v2/users/{userId}/gender")
    suspend fun updateGender(@Path("userId") userId: String, @Body body: GenderBody): NoDataResult
}
