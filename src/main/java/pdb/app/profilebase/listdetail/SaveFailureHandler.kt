/*
 * Callback for the end of a save: a non-null throwable sets the detail's saved-by-me flag back to
 * false and republishes it, and the load state returns to NONE in every case.
 */
package pdb.app.profilebase.listdetail

import pdb.app.repo.profile.SubCategoryData
import unnamed.LoadState
import unnamed.ResultState

internal class SaveFailureHandler(
    private val detail: SubCategoryData,
    private val model: ProfileListDetailViewModel,
) : (Throwable?) -> Unit {

    override fun invoke(throwable: Throwable?) {
        if (null != throwable) {
            detail.updateSavedByMe(false)
            model.subCategoryState.value = ResultState.success(detail)
        }
        model.loadState.value = LoadState.NONE
    }
}
