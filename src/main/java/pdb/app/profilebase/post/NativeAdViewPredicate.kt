package pdb.app.profilebase.post

import android.view.View
import unnamed.NativeAdContainer as INativeAdView

/**
 * Matches any view that implements INativeAdView.
 */
private object NativeAdViewPredicate : (View) -> Boolean {
    override fun invoke(
        it: View
    ): Boolean {
        return it is INativeAdView
    }
}
