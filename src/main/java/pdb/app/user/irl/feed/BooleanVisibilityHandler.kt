/*
 * Hides the fragment's overlay action view when passed true; false leaves it unchanged.
 */
package pdb.app.user.irl.feed

import android.view.View

class BooleanVisibilityHandler(private val fragment: HomeFeedsFragment) : (Boolean) -> Unit {
    override fun invoke(hide: Boolean) {
        if (hide) fragment.getOverlayActionView()?.visibility = View.GONE
    }
}
