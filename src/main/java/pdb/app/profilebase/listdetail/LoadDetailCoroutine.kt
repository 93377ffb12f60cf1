/*
 * Loads a subcategory detail into the view model's state. On the first load it sets the loading
 * state and shows any cached copy read on the IO dispatcher. It then fetches from the repository,
 * publishes the fresh result with the current translation flag and writes the raw data back to the
 * cache under a per-id filename. A failure sets the error state only when nothing is shown yet, so
 * a cached result stays visible after a failed refresh.
 */
package pdb.app.profilebase.listdetail

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import unnamed.AppLogger
import unnamed.ErrorHandler
import unnamed.I18nUtil
import unnamed.ResultState
import unnamed.ShareLinks

suspend fun loadDetailCoroutine(id: String, model: ProfileListDetailViewModel) {
    val cacheFilename = "subcategory_detail_$id"
    try {
        if (model.subCategoryState.value.result == null) {
            model.subCategoryState.value = ResultState.loading()
            val cacheData = withContext(Dispatchers.IO) {
                subCategoryCacheLoader(
                    true,
                    Cache.Type.RESPONSE,
                    cacheFilename
                )
            }
            if (null != cacheData) {
                model.subCategoryState.value = ResultState.success(
                    cacheData.copy(translationOn = I18nUtil.isLocalI18nEnabled())
                )
            }
        }

        val r = model.repository.subCategoryDetail(id)
        // When handleError returns true the function stops here, leaving the cache file as it was.
        if (ErrorHandler.handleError(r.error)) {
            if (model.subCategoryState.value.result == null) {
                model.subCategoryState.value = ResultState.error()
            }
            return
        }

        model.setSubCategory(r.data)
        // The share link is built only when no keyword exists yet, so an existing keyword is never
        // replaced.
        if (null == model.keyword) {
            model.setKeyword(ShareLinks.buildSubcategoryShareLink("", "", r.data.id()))
        }
        // translationOn is set per read, so the stored copy below deliberately omits it.
        val newD = r.data.copy(translationOn = I18nUtil.isLocalI18nEnabled())
        model.subCategoryState.value = ResultState.success(newD)

        Cache.storeToCache(
            r.data,
            Cache.Type.RESPONSE,
            cacheFilename
        )
    } catch (e: Throwable) {
        if (model.subCategoryState.value.result == null) {
            model.subCategoryState.value = ResultState.error()
        }
        AppLogger.error(model.TAG, e)
    }
}
