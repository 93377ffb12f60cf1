/*
 * Shows the coin transaction history as its own screen, whose back arrow pops the back stack or
 * finishes the host. When the view is created, it appends a TransactionsView to the bound root
 * with a rounded background and margins. That view is driven by the view model's transactions
 * state. The binding factory treats a root wrapped in a StateLayout the same way the balance
 * screen does.
 */
package pdb.app.user.balance

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserFragment
import pdb.app.user.R
import pdb.app.user.databinding.FragmentCoinTransactionsBinding
import unnamed.DensityUtils
import unnamed.ViewBindingProperty
import unnamed.popBackStackOrFinish
import pdb.app.base.R as BaseR

/**
 * 金币交易记录页面
 */
class CoinTransactionsFragment : BaseUserFragment<BalanceManagerViewModel>(
    R.layout.fragment_coin_transactions,
    BalanceManagerViewModel::class.java, true
), View.OnClickListener {
    private val binding by ViewBindingProperty(TransactionsBindingFactory)

    override fun onClick(v: View?) {
        when (v?.id) {
            BaseR.id.nav_back -> {
                popBackStackOrFinish()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.navBar.setClickListener(this)

        // The list view is added in code after the inflated children, so it sits last in the root,
        // full width and wrapping its height.
        binding.root.addView(
            TransactionsView(
                requireContext(),
                transactionsInfo = viewModel.transactionsState
            ).apply {
                setBackgroundResource(BaseR.drawable.content_bg_r8)
            },
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also {
                it.marginStart = DensityUtils.dpToPx(12)
                // The end margin copies the start margin, giving 12dp on both sides, plus a 32dp
                // gap on top.
                it.marginEnd = it.marginStart
                it.topMargin = DensityUtils.dpToPx(32)
            }
        )
    }

    // Binds to the content view when the root is a StateLayout
    private object TransactionsBindingFactory : (Fragment) -> FragmentCoinTransactionsBinding {
        override fun invoke(fragment: Fragment): FragmentCoinTransactionsBinding {
            val view = fragment.requireView()
            // A null content view falls back to binding the root.
            return if (view is StateLayout) {
                FragmentCoinTransactionsBinding.bind(
                    view.findContentView() ?: fragment.requireView()
                )
            } else {
                FragmentCoinTransactionsBinding.bind(fragment.requireView())
            }
        }
    }
}
