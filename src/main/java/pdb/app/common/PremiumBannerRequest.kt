/*
 * Asks the profile API for the premium banner of the context's user id, read when the request
 * runs.
 */
package pdb.app.common

import pdb.app.network.Result
import pdb.app.repo.user.PremiumBannerData
import unnamed.ProfileApi

class PremiumBannerRequest(private val userContext: UserContext) :
    suspend (ProfileApi) -> Result<PremiumBannerData> {

    override suspend operator fun invoke(api: ProfileApi): Result<PremiumBannerData> {
        return api.getPremiumBanner(userContext.userId)
    }
}
