/*
 * Copies the saved-by-me flag from a subcategory bus event onto the view model's loaded
 * subcategory. It ignores other event kinds, other page types and other ids.
 */
package pdb.app.profilebase.listdetail

import pdb.app.repo.profile.SubCategoryData

import unnamed.BusEvent
import unnamed.ResultState
import unnamed.ResultStates
import unnamed.SubCategoryBusEvent
import unnamed.UserSettingPage

class SubCategoryUpdateHandler(
    private val viewModel: ProfileListDetailViewModel
) : (BusEvent) -> Unit {
    override fun invoke(it: BusEvent) {
        if (it !is SubCategoryBusEvent) {
            return
        }
        if (it.type != UserSettingPage.SUBCATEGORY.text) {
            return
        }
        if (it.id != viewModel.subCategoryOf()?.id()) {
            return
        }
        // Nothing changes until a subcategory result has loaded.
        val eventData: SubCategoryData = viewModel.subCategoryStateOf().value.result ?: return

        eventData.updateSavedByMe(it.savedByMe)
        // Reassigns the state so the changed data is published as a new value.
        viewModel.subCategoryStateOf().value = ResultStates.of(ResultState, eventData)
    }
}
