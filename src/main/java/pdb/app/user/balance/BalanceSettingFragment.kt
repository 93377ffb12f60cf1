/*
 * Builds the balance settings screen. It sends clicks from the nav bar, the balance cell, the
 * transactions cell and the recharge button to one handler. It requests fresh counts when the view
 * is created and places a CoinView inside the balance cell. That view is fed by a flow that pairs
 * the coin icon link with the current coin balance; CoinIconFlow takes the link from the user
 * configs. Binding goes through BalanceBindingFactory so the layout is found even when the root is
 * a StateLayout.
 */
package pdb.app.user.balance

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import pdb.app.base.router.Router
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserFragment
import pdb.app.common.UserContext
import pdb.app.network.UserConfigs
import pdb.app.user.R
import pdb.app.user.databinding.FragmentBalanceSettingBinding
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import unnamed.ViewBindingProperty
import unnamed.addFragment
import unnamed.asColdFlow
import kotlinx.coroutines.flow.combine
import pdb.app.base.R as BaseR

class BalanceSettingFragment : BaseUserFragment<BalanceManagerViewModel>(
    R.layout.fragment_balance_setting,
    BalanceManagerViewModel::class.java, true
), View.OnClickListener {
    private val binding by ViewBindingProperty(BalanceBindingFactory)

    override fun onClick(v: View?) {
        when (v?.id) {
            BaseR.id.nav_back -> activity?.finish()
            R.id.tvRecharge -> Router.showBuyCoins()
            // Tapping the balance cell asks the user context for counts again, the same request
            // made once in onViewCreated.
            R.id.balanceAction -> userContext.fetchCounts()
            R.id.transactionAction -> {
                addFragment(CoinTransactionsFragment())
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.navBar.setClickListener(this)
        binding.balanceAction.setOnClickListener(this)
        binding.transactionAction.setOnClickListener(this)
        binding.tvRecharge.setOnClickListener(this)
        // Runs each time the view is built, so every new view starts by requesting counts.
        userContext.fetchCounts()

        // combine emits nothing until both the icon flow and the balance state have produced a
        // value. After that, a change in either one re-emits the pair with the latest value of the
        // other.
        val flow = CoinIconFlow(UserContext.getOrRestoreContext().userConfigState).asColdFlow()
            .combine(UserContext.getOrRestoreContext().coinBalanceState) { iconLink, balance ->
                return@combine iconLink to balance
            }

        // Coin icon and balance shown inside the balance cell
        binding.balanceAction.addChildView(
            CoinView(
                requireContext(),
                state = flow
            )
        )
    }

    // Maps the user configs to the coin icon link
    class CoinIconFlow(private val source: Flow<UserConfigs>) : Flow<String?> {

        /**
         * Each collect starts a new collection of the source, so no state is shared between
         * collectors.
         */
        override suspend fun collect(collector: FlowCollector<String?>) {
            source.collect(CoinIconEmitter(collector))
        }

        class CoinIconEmitter(private val downstream: FlowCollector<String?>) :
            FlowCollector<UserConfigs> {
            override suspend fun emit(value: UserConfigs) {
                // A missing urlConfig yields null rather than failing, so consumers must accept a
                // null link.
                downstream.emit(value.urlConfig?.coinIconLink)
            }
        }
    }

    // Binds to the content view when the root is a StateLayout
    private object BalanceBindingFactory : (Fragment) -> FragmentBalanceSettingBinding {
        override fun invoke(fragment: Fragment): FragmentBalanceSettingBinding {
            val view = fragment.requireView()
            // findContentView may return null, in which case the root itself is bound.
            return if (view is StateLayout) {
                FragmentBalanceSettingBinding.bind(view.findContentView() ?: fragment.requireView())
            } else {
                FragmentBalanceSettingBinding.bind(fragment.requireView())
            }
        }
    }
}
