/*
 * Redraws the whole recommended category grid on each call; the i18nChanged flag is not read, so
 * true and false both redraw.
 */
package pdb.app.search.home

import pdb.app.profilebase.category.CategoryGridAdapter

class AdapterNotifier(
    private val recommendCategoryAdapter: CategoryGridAdapter,
) : suspend (Boolean) -> Unit {

    override suspend fun invoke(i18nChanged: Boolean) {
        recommendCategoryAdapter.notifyDataSetChanged()
    }

}
