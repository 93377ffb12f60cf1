package unnamed

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage

object MessageNotifier {
    /** Tells the user [message] when it is a text to show. */
    fun show(message: Any?) {
        (message as? CharSequence)?.takeIf { it.isNotEmpty() }?.let { AppToast.showErrorMessage(it.toString()) }
    }
}
