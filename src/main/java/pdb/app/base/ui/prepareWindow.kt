package pdb.app.base.ui

import android.app.Activity
import unnamed.PullDimens

/**
 * Lets the activity draw under a transparent status bar; call before its content is set.
 */
fun Activity.prepareWindow() {
    PullDimens.enableImmersive(this)
}
