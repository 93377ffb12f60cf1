package pdb.app.profilebase.post

import android.view.View
import unnamed.NativeAdContainer

/**
 * Matches any view that implements NativeAdContainer.
 */
private object NativeAdViewPredicate : (View) -> Boolean {
    override fun invoke(
        it: View
    ): Boolean {
        return it is NativeAdContainer
    }
}
