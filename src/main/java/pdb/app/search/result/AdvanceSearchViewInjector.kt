/*
 * For each user and power pair, adds a premium upsell view below the search input, but only for a
 * non-pro user with an advance search filter and no existing view. It wires the view's buttons to
 * PremiumClickHandler and WatchAdClickHandler, and launches a coroutine that feeds ad load states
 * into the view. It then preloads a rewarded ad and attaches a listener whose checker and reward
 * handler share one BooleanRef with the watch-ad handler.
 */
package pdb.app.search.result

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import pdb.app.billing.PowerServerData
import pdb.app.repo.user.UserInfo
import pdb.app.search.AdvanceSearchPremiumView
import pdb.app.search.R
import unnamed.AdListener
import unnamed.AdManager
import kotlin.jvm.internal.Ref.BooleanRef
import unnamed.ValuePair

internal class AdvanceSearchViewInjector(private val fragment: SearchingResultFragment) {
    suspend operator fun invoke(data: ValuePair<UserInfo, PowerServerData>) {
        val (user, power) = data
        // The advanceSearchView null check keeps repeated emissions from stacking more than one
        // view.
        if (!user.isProUser() && fragment.viewModel.advanceSearchFilter() != null && fragment.advanceSearchView == null) {
            // Shared flag: a watch-ad click sets it, AdReadyChecker reads it, and
            // AdRewardedHandler clears it.
            val readyShowAd = BooleanRef()
            val view = AdvanceSearchPremiumView(fragment.requireContext())
            view.id = View.generateViewId()
            view.onGetPremiumClick = PremiumClickHandler(fragment)
            view.onWatchAdClick = WatchAdClickHandler(readyShowAd, view, fragment)
            fragment.launch { AdLoadStateObserver(fragment).observeAdState() }
            view.visibility = View.GONE
            val price = fragment.viewModel.premiumPrice().value
            view.premiumPrice = price
            val root = fragment.binding.root
            // A height of 0 with the top tied to searchInput and the bottom to the parent makes
            // the view fill all the space below the search bar.
            root.addView(view, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0).apply {
                topToBottom = R.id.searchInput
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            })
            fragment.advanceSearchView = view
            AdManager.rewardedAd()?.let {
                it.preloadIfNoneReady()
            }
            AdManager.rewardedAd()?.let {
                it.attachListener(
                    AdListener(
                        fragment.viewLifecycleOwner.lifecycle,
                        AdReadyChecker(readyShowAd, fragment), AdRewardedHandler(
                            readyShowAd,
                            fragment
                        )
                    )
                )
            }
        }
    }
}
