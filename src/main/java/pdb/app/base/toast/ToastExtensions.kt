package pdb.app.base.toast

import pdb.app.base.R
import pdb.app.wording.R as WordingR

/*
 * Toast helpers on AppToast.Companion: each sets an icon and a text, then shows it through
 * showIfAllowed. (ToastExtensionsKt.java is the decompiled form of this file.)
 */

fun AppToast.Companion.showCommonError() {
    newBuilder().setStyle(R.drawable.ic_error).setText(WordingR.string.common_error_state).showIfAllowed()
}

fun AppToast.Companion.showSuccessResource(id: Int = WordingR.string.common_succes) {
    newBuilder().setStyle(R.drawable.ic_done).setText(id).showIfAllowed()
}

fun AppToast.Companion.showSuccessMessage(text: String) {
    newBuilder().setStyle(R.drawable.ic_done).setContent(text).showIfAllowed()
}

fun AppToast.Companion.showWarningMessage(text: String) {
    newBuilder().setStyle(R.drawable.ic_warning).setContent(text).showIfAllowed()
}

fun AppToast.Companion.showSuccess(id: Int) = showSuccessResource(id)

fun AppToast.Companion.showMessage(id: Int) = showSuccessResource(id)
