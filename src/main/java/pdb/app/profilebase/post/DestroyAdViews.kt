/*
 * Returns a deferred cleanup that destroys and detaches every NativeAdContainer child of the
 * source content's adsView.
 */
package pdb.app.profilebase.post

import androidx.core.view.children
import pdb.app.profilebase.databinding.ViewPsotCommentSourceContentBinding
import unnamed.NativeAdContainer
import unnamed.removeFromParent

fun destroyAdViews(
    sourceBinding: ViewPsotCommentSourceContentBinding
): () -> Unit {
    return {
        sourceBinding.adsView.children
            .filter(AdViewChildFilter)
            .toList()
            .forEach {
                val adView = (it as NativeAdContainer)
                adView.destroy()
                it.removeFromParent()
            }
    }
}
