/*
 * Suspend callback, invoked with a coroutine scope, that asks the pager's view model to load crews
 * for that pager's id.
 */
package pdb.app.profilebase.listdetail

import kotlinx.coroutines.CoroutineScope
import pdb.app.profilebase.listdetail.ProfileListDetailFragment.CrewsPager

class CrewsLoader(private val pager: CrewsPager) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pager.viewModel.loadCrews(pager.pagerId())
    }
}
