/*
 * Coroutine task that creates an ApiService instance for the given class through the shared
 * ApiProvider service factory.
 */
package pdb.app.search.result

import kotlinx.coroutines.CoroutineScope
import unnamed.ApiProvider
import unnamed.ApiService

class ServiceCreator(
    private val service: Class<ApiService>,
) : suspend (CoroutineScope) -> ApiService {
    override suspend fun invoke(scope: CoroutineScope): ApiService {
        return ApiProvider
            .serviceFactory()
            .create(service)
    }
}
