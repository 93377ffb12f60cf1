/*
 * Creates a new IrlApi from the shared Retrofit instance on each call.
 */
package pdb.app.user

import unnamed.ApiProvider
import unnamed.IrlApi

object StoryApiProvider : Function0<IrlApi> {
    override fun invoke(): IrlApi = ApiProvider.retrofit().create(IrlApi::class.java)
}
