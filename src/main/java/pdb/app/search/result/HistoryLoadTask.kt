/*
 * Coroutine task that returns the search history loaded from the model's search store.
 */
package pdb.app.search.result

import kotlinx.coroutines.CoroutineScope

class HistoryLoadTask constructor(
    private val model: SearchingResultViewModel,
) : suspend (CoroutineScope) -> List<String> {
    override suspend fun invoke(scope: CoroutineScope): List<String> {
        return model.searchStore().loadHistory()
    }
}
