/*
 * Watch-ad click handler: it logs the click, raises the shared flag, and prepares ads. It then
 * shows a loading dialog over the activity and requests a rewarded ad tied to the fragment's view
 * lifecycle.
 */
package pdb.app.search.result

import androidx.fragment.app.FragmentActivity
import pdb.app.fundation.AdLoadingDialog
import pdb.app.search.AdvanceSearchPremiumView
import unnamed.AdManager
import unnamed.Analytics3
import kotlin.jvm.internal.Ref.BooleanRef

internal class WatchAdClickHandler(
    private val readyShowAd: BooleanRef,
    private val view: AdvanceSearchPremiumView,
    private val fragment: SearchingResultFragment
) : () -> Unit {
    override fun invoke() {
        Analytics3.logEvent("advancedSearchResultAdClick")
        // Set first so AdReadyChecker, sharing this BooleanRef, shows the ad once it is ready.
        readyShowAd.element = true
        // The loading dialog shown next stays up until AdReadyChecker dismisses it.
        AdManager.prepareAd(view.context)
        (fragment.activity as? FragmentActivity)?.supportFragmentManager?.let(AdLoadingDialog.Companion::show)
        AdManager.rewardedAd()?.let {
            it.requestAd(fragment.viewLifecycleOwner.lifecycle)
        }
    }
}
