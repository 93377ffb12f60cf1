package pdb.app.profilebase.post

import unnamed.NetworkClient
import unnamed.PostService

/**
 * Each call creates a new service proxy from getRetrofit().
 */
object ApiServiceFactory : () -> PostService {
    override fun invoke(): PostService {
        return NetworkClient.getRetrofit().create(PostService::class.java)
    }
}
