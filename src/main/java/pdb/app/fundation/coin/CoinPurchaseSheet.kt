/*
 * Shows a ComposeView inside a FrameLayout sized to match its parent. The screen composes nothing
 * until purchaseInfo holds a value. Every callback goes to the fragment-scoped
 * CoinPurchaseViewModel: sync and error retry both call loadProducts(true), a product tap selects
 * it, and recharge starts the purchase. observeState starts once the content is attached and is
 * tied to the view's lifecycle.
 */
package pdb.app.fundation.coin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.base.ui.setSize
import unnamed.CoinPurchaseScreen

/**
 * The buy-coins sheet the route /coins/buy (Router.showBuyCoins) opens: the balance and the coin
 * packs Play sells; buying goes through Play and the server grants the coins.
 */
class CoinPurchaseSheet : BaseBottomSheetDialogFragment() {

    /**
     * viewModels() scopes the view model to this sheet, so it survives configuration changes but
     * not the sheet.
     */
    private val viewModel: CoinPurchaseViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).apply { setSize(MATCH_PARENT, MATCH_PARENT) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as FrameLayout).addView(ComposeView(requireContext()).apply {
            setContent {
                // While purchaseInfo is null the content returns early, so the sheet stays blank.
                val state = viewModel.purchaseInfo.collectAsState().value ?: return@setContent
                CoinPurchaseScreen(
                    coinInfoState = state,
                    onSyncClick = { viewModel.loadProducts(true) },
                    onRechargeClick = { viewModel.purchaseProduct(it) },
                    onProductClick = { viewModel.selectProduct(it) },
                    onErrorRetryClick = { viewModel.loadProducts(true) },
                )
            }
        }, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        // Passing viewLifecycleOwner ties whatever observeState watches to the sheet's view rather
        // than to the fragment.
        viewModel.observeState(requireContext(), viewLifecycleOwner)
    }
}
