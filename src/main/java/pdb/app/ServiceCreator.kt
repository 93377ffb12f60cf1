/*
 * Creates an implementation of the given ApiService interface from the Retrofit instance that
 * ApiProvider.retrofit() returns.
 */
package pdb.app

import kotlinx.coroutines.CoroutineScope
import unnamed.ApiProvider
import unnamed.ApiService

class ServiceCreator(private val service: Class<ApiService>) {
    suspend operator fun invoke(scope: CoroutineScope): ApiService {
        return ApiProvider.retrofit().create(service)
    }
}
