/*
 * Hides the premium banner and tells the view model, then refreshes the search hint and re-enables
 * plants and types in the search starter state.
 */
package pdb.app.search.result

import android.view.View

internal class PremiumBannerHider(private val fragment: SearchingResultFragment) : () -> Unit {
    override fun invoke() {
        fragment.binding.premiumBannerController.hide()
        fragment.viewModel.onPremiumBannerHidden()
        fragment.binding.premiumBannerView.visibility = View.GONE
        fragment.updateSearchHintFor()
        fragment.binding.searchState.updateState(EnableSearchStateUpdate)
    }
}
