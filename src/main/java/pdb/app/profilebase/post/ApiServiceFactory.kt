/*
 * Builds a PostService from ApiProvider's Retrofit instance each time it is invoked.
 */
package pdb.app.profilebase.post

import unnamed.ApiProvider
import unnamed.PostService

object ApiServiceFactory : () -> PostService {
    override fun invoke(): PostService {
        return ApiProvider.retrofit().create(PostService::class.java)
    }
}
