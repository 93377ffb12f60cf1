/*
 * Accepts a view only if it is a NativeAdContainer; destroyAdViews filters with it.
 */
package pdb.app.profilebase.post

import android.view.View
import unnamed.NativeAdContainer

internal object AdViewChildFilter : (View) -> Boolean {
    override fun invoke(
        it: View
    ): Boolean {
        return it is NativeAdContainer
    }
}
