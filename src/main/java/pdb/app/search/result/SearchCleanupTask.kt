/*
 * Coroutine task that closes the model's search store when run.
 */
package pdb.app.search.result

import kotlinx.coroutines.CoroutineScope

class SearchCleanupTask constructor(
    private val model: SearchingResultViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.searchStore()
            .close()
    }
}
