/*
 * Loads one native ad and passes its MAX view to PostCommentDetailFragment.attachAdsViewClick,
 * stopping silently if nothing loads.
 */
package pdb.app.profilebase.post

import androidx.lifecycle.Lifecycle
import pdb.app.profilebase.databinding.ViewPsotCommentSourceContentBinding

private suspend fun loadAdView(
    adLoader: AdViewCreator,
    fragment: PostCommentDetailFragment,
    binding: ViewPsotCommentSourceContentBinding
) {
    val adView = adLoader.load() ?: return
    // load suspends, so the fragment's view may be destroyed before it returns; attaching is then
    // skipped.
    if (fragment.viewLifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
        return
    }
    val maxAdView = adView.maxAdView ?: return
    PostCommentDetailFragment.attachAdsViewClick(binding, fragment, maxAdView)
}
