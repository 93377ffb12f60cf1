/*
 * Supplies a ProfileApi, created from the shared Retrofit instance on every call.
 */
package pdb.app.user

import unnamed.ProfileApi
import unnamed.ServiceFactory

internal object ProfileApiProvider : () -> ProfileApi {
    override fun invoke(): ProfileApi {
        return ServiceFactory.instance.retrofit.create(ProfileApi::class.java)
    }
}
