/*
 * Supplies a PostService built through the shared ApiProvider instance, exposed as a no-argument
 * function object.
 */
package pdb.app.profilebase.post

import unnamed.ApiProvider
import unnamed.PostService

object CommunityApiFactory : () -> PostService {
    override fun invoke(): PostService {
        return ApiProvider.getInstance().create(PostService::class.java)
    }
}
