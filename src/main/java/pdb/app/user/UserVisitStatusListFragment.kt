/*
 * Shows the list of profile visitors as a Compose screen, driven by the view model's UI state and
 * a premium banner flow. Filter tab clicks and load-more requests go to the view model. Tapping a
 * visitor opens their profile only for premium users; otherwise it logs a premium prompt and opens
 * the premium page.
 */
package pdb.app.user

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseComposeFragment
import pdb.app.billing.PremiumVisitor
import pdb.app.billing.PurchaseManager
import pdb.app.common.UserContext
import pdb.app.common.track.Track
import unnamed.AppUtils
import unnamed.FragmentUtils
import unnamed.PremiumBannerCombiner
import unnamed.PullDimens
import unnamed.UserVisitorScreen

class UserVisitStatusListFragment : BaseComposeFragment() {
	private val viewModel: UserVisitStatusListViewModel by lazy {
		getViewModel(
			UserVisitStatusListViewModel::class.java,
			true
		) as UserVisitStatusListViewModel
	}
	
	private val premiumViewModel by lazy { PremiumBannerCombiner(UserContext.current(), PurchaseManager.getInstance()) }
	
	/**
	 * The status bar style is refreshed each time the screen becomes visible, following the
	 * activity's dark mode.
	 */
	override fun onVisibilityChanged(visible: Boolean) {
		if (visible) {
			activity?.let {
				PullDimens.updateStatusBar(it, AppUtils.isDarkMode(it))
			}
		}
	}
	
	override val content: @Composable () -> Unit
		get() = {
			val stateValue = viewModel.uiState().collectAsState().value
			UserVisitorScreen(
				stateValue.header,
				stateValue.filterTabIndex,
				stateValue.visitors ?: emptyList(),
				stateValue.isPremium,
				stateValue.loadState,
				premiumBannerData = premiumViewModel.premiumBanner.collectAsState(null).value,
				onFilterTabClick = { key, _ ->
					viewModel.loadNextPage(key)
				},
				onRequestFinish = { FragmentUtils.handleBackPressed(this@UserVisitStatusListFragment) },
				onRequestLoadMore = {
					viewModel.reload(UserContext.getCurrentUserId())
				}
			) {
				// Visitor taps are gated on the premium flag from the same state snapshot that
				// drew the list.
				if (stateValue.isPremium) {
					it.user.apply {
						Router.toUser(id)
					}
				} else {
					Track.instance.getPremiumShow("reveal_visitor")
					Router.toPremium(PremiumVisitor().id)
				}
			}
		}
}
