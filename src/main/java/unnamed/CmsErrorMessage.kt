package unnamed

import pdb.app.base.toast.AppToast
import pdb.app.network.bean.Error

/** What the UI shows for a server error (CmsManager.toErrorMessage): the wording, its title and its toast icon. */
data class CmsErrorMessage(val message: String?, val title: String?, val icon: Int?)

/** An error without a code has no wording to look up: its own message is shown as it is. */
fun Error.isRawMessageError(): Boolean = code.isEmpty() && !message.isNullOrEmpty()

/** Shows [info] as a toast; nothing is shown when it has no message. */
fun handleError(info: CmsErrorMessage) {
    val message = info.message?.takeIf { it.isNotBlank() } ?: return
    AppToast.newBuilder()
        .setTitle(info.title)
        .setContent(message)
        .apply { info.icon?.let { setStyle(it) } }
        .showIfAllowed()
}
