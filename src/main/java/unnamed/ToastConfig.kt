/*
 * Holds the settings for one toast: its texts, icons, animations, placement, timing, priority and
 * callbacks, mostly mutable so callers can change them after construction.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.view.Gravity
import java.lang.ref.WeakReference
import pdb.app.base.R

class ToastConfig(
    private val tag: String? = null,
    var visible: Boolean = false,
    var leftIconResId: Int = 0,
    var leftIconUrl: String = "",
    val rightIconResId: Int = 0,
    val rightIconUrl: String = "",
    val icon: Drawable? = null,
    var title: String? = null,
    var content: CharSequence = "",
    var message: CharSequence? = null,
    var footer: CharSequence? = null,
    var enterAnimRes: Int = R.anim.toast_enter_anim,
    var exitAnimRes: Int = R.anim.toast_exit_anim,
    var gravity: Int = Gravity.TOP,
    var actionUrl: String = "",
    var anchor: WeakReference<ToastClickListener>? = null,
    var duration: Long = 8000L,
    var priority: Int = 16,
    showListener: ShowListener? = null,
    hideListener: HideListener? = null,
    var cancelable: Boolean = false,
    val backgroundColor: Int? = null,
    val tintColor: Int? = null,
    var autoDismiss: Boolean = false,
    var maxLines: Int = 0,
    var subtitle: CharSequence? = null,
    var iconResId: Int = 0,
    val style: Int = 2,
) {

    /**
     * The constructor parameter is copied into a mutable property so the listener can be replaced
     * later; hideListener below works the same way.
     */
    var showListener: ShowListener? = showListener

    var hideListener: HideListener? = hideListener
}
