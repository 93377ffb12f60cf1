/*
 * Loads one fortune through RepositoryExecutor and shows it on the view model. A non-null
 * fortuneId fetches that fortune, and a null id fetches the pending one.
 */
package pdb.app.user.subconscious

import pdb.app.network.Result
import pdb.app.repo.subconscious.FortuneData

import kotlinx.coroutines.CoroutineScope
import unnamed.ErrorHandler
import unnamed.FortuneApi
import unnamed.RepositoryExecutor

class FortuneLoader(private val fortuneId: String?, private val viewModel: SubconsciousViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        val result = RepositoryExecutor.execute<FortuneApi, Result<out FortuneData?>> {
            fortuneId?.let { getFortune(it) } ?: getPendingFortune()
        }

        // Errors are reported without a dialog, and a result with no fortune leaves the view
        // unchanged.
        ErrorHandler.handle(result.error, showDialog = false)

        result.data?.fortune?.let { viewModel.showFortune(it) }
    }
}
