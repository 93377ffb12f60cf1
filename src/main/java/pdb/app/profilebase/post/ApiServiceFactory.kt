package pdb.app.profilebase.post

import unnamed.ApiProvider as NetworkClient
import unnamed.PostService

/**
 * Each call creates a new service proxy from getRetrofit().
 */
object ApiServiceFactory : () -> PostService {
    override fun invoke(): PostService {
        return NetworkClient.retrofit().create(PostService::class.java)
    }
}
