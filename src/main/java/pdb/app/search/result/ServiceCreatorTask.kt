/*
 * Coroutine task that creates a PersonalityApi client through ApiProvider's service factory and
 * takes no constructor input.
 */
package pdb.app.search.result

import kotlinx.coroutines.CoroutineScope
import unnamed.ApiProvider
import unnamed.PersonalityApi

class ServiceCreatorTask : suspend (CoroutineScope) -> PersonalityApi {
    override suspend fun invoke(scope: CoroutineScope): PersonalityApi {
        return ApiProvider
            .serviceFactory()
            .create(PersonalityApi::class.java)
    }
}
