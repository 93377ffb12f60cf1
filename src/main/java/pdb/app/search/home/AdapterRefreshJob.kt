/*
 * Passes the local i18n flow to firstWithFlow with an AdapterNotifier for the recommended category
 * grid, so that flow drives the grid's redraw.
 */
package pdb.app.search.home

import pdb.app.profilebase.category.CategoryGridAdapter
import kotlinx.coroutines.CoroutineScope
import unnamed.I18nUtil
import unnamed.firstWithFlow

class AdapterRefreshJob(
    private val recommendCategoryAdapter: CategoryGridAdapter,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        I18nUtil.localI18nFlow.firstWithFlow(AdapterNotifier(recommendCategoryAdapter))
    }

}
