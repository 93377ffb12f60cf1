/*
 * Builds a new ProfileApi client from the shared Retrofit instance each time it is invoked.
 */
package pdb.app.profilebase.listdetail

import unnamed.ApiProvider
import unnamed.ProfileApi

object ApiServiceProvider : () -> ProfileApi {
    override fun invoke(): ProfileApi {
        return ApiProvider.retrofit().create(ProfileApi::class.java)
    }
}
