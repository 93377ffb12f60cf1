package pdb.app.search.result

import unnamed.Analytics3
import unnamed.DragRef
import unnamed.removeFromParent

internal class AdRewardedHandler(
    private val readyShowAd: DragRef,
    private val fragment: SearchingResultFragment
) : () -> Unit {
    override fun invoke() {
        Analytics3.logEvent("adRewardedByAdvSearch")
        // Stops AdReadyChecker showing the ad again.
        readyShowAd.element = false
        fragment.advanceSearchView?.removeFromParent()
        // Null lets AdvanceSearchViewInjector add a new view.
        fragment.advanceSearchView = null
    }
}
