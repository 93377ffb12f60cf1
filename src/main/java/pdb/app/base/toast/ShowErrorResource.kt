/*
 * Shows an error toast with an error icon, its text read from string resource id through the app
 * context.
 */
package pdb.app.base.toast

import pdb.app.base.R
import unnamed.AppContextProvider

fun AppToast.Companion.showErrorResource(id: Int) {
    newBuilder().setStyle(R.drawable.ic_error).setContent(AppContextProvider.getAppContext().getString(id)).showIfAllowed()
}
