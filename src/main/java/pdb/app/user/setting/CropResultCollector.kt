package pdb.app.user.setting

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.wording.R as WordingR

/** Tells the user when the upload of a cropped avatar or cover failed. */
internal class CropResultCollector(private val fragment: UserProfileSettingFragment) : FlowCollector<CropResult?> {
    override suspend fun emit(value: CropResult?) {
        if (value != null && value.uploadDone && value.isError) {
            AppToast.showErrorMessage(fragment.getString(WordingR.string.image_uploading_error))
        }
    }
}
