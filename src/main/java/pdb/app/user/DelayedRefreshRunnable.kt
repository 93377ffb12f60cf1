/*
 * Runnable that recomputes the fragment's layout sizes only while its view still exists.
 */
package pdb.app.user

import android.view.View

class DelayedRefreshRunnable(
    private val view: View,
    private val fragment: UserProfileFragment
) : Runnable {

    override fun run() {
        if (fragment.view != null) {
            fragment.updateLayoutSizes()
        }
    }
}
