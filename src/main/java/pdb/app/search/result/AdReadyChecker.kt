/*
 * Check handed to AdListener. When a watch-ad click has set the shared readyShowAd flag, it
 * dismisses the loading dialog and calls showIfReady on the rewarded ad.
 */
package pdb.app.search.result

import androidx.fragment.app.FragmentActivity
import pdb.app.fundation.AdLoadingDialog
import unnamed.AdManager
import kotlin.jvm.internal.Ref.BooleanRef

internal class AdReadyChecker(
    private val readyShowAd: BooleanRef,
    private val fragment: SearchingResultFragment
) : () -> Boolean {
    override fun invoke(): Boolean {
        // Only show the ad once the user has asked to watch it
        if (readyShowAd.element) {
            (fragment.activity as? FragmentActivity)?.supportFragmentManager?.let(AdLoadingDialog.Companion::dismiss)
            AdManager.rewardedAd()?.let {
                it.showIfReady()
            }
        }
        // It returns the flag itself, so the caller learns whether an ad was wanted; the result is
        // false until a click sets the flag.
        return readyShowAd.element
    }
}
