/*
 * Both extensions show the text with the error icon through showIfAllowed, showing a null text as
 * empty.
 */
package pdb.app.base.toast

import pdb.app.base.R

fun AppToast.Companion.showErrorMessage(text: String?) {
    newBuilder().setStyle(R.drawable.ic_error).setContent(text.orEmpty()).showIfAllowed()
}

fun AppToast.Companion.failed(text: String?) {
    newBuilder().setStyle(R.drawable.ic_error).setContent(text.orEmpty()).showIfAllowed()
}
