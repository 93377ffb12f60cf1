/*
 * Retrofit endpoint reading onboarding progress.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.repo.auth.OnBoardingData
import retrofit2.http.GET

/** The signed-in user's onboarding state. */
interface OnBoardingService {
    /**
     * The leading slash resolves against the base url's host.
     */
    @GET("/api/v2/users/me/onboarding")
    suspend fun fetchOnBoarding(): Result<OnBoardingData>
}
