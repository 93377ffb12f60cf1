/*
 * Handler paired with AdReadyChecker in AdListener: it logs the reward, clears the shared flag,
 * and removes the premium view from its parent.
 */
package pdb.app.search.result

import unnamed.Analytics3
import kotlin.jvm.internal.Ref.BooleanRef
import unnamed.removeFromParent

internal class AdRewardedHandler(
    private val readyShowAd: BooleanRef,
    private val fragment: SearchingResultFragment
) : () -> Unit {
    override fun invoke() {
        Analytics3.logEvent("adRewardedByAdvSearch")
        readyShowAd.element = false
        fragment.advanceSearchView?.removeFromParent()
        // Nulling the field lets AdvanceSearchViewInjector add a fresh view on a later emission.
        fragment.advanceSearchView = null
    }
}
