/*
 * Shows push notification settings as a nested list: each outer row is a notification category
 * with a description and an inner list of switch rows, one per Setting. The view model's state
 * flow drives both levels. Its load state goes to the StateLayout, and its settings are diffed
 * into the outer adapter, whose holders diff each category's settings into their own inner
 * adapter. A switch tap builds a copied Setting with the flipped value and passes it up through
 * both adapter callbacks to viewModel.updateSetting. Settings are saved when the view is torn
 * down.
 */
package pdb.app.user.setting.push

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.R as BaseR
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.ActionCell
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.Switcher
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.repo.user.PushNotification
import pdb.app.repo.user.Setting
import pdb.app.user.R
import pdb.app.user.databinding.FragmentPushNotifyManagerBinding
import pdb.app.user.databinding.ItemPushNotificationsBinding
import unnamed.ViewBindingProperty
import unnamed.clipToRoundedOutlineDp
import unnamed.popBack

class PushNotifyManagerFragment : BaseUserNoStateFragment<PushNotifyManagerViewModel>(
    R.layout.fragment_push_notify_manager,
    PushNotifyManagerViewModel::class.java
), View.OnClickListener {

    // Binds to the content view of a wrapping StateLayout when there is one
    private val binding by ViewBindingProperty { fragment: Fragment ->
        val inflate = (fragment.requireView() as? StateLayout)?.findContentView()
            ?: fragment.requireView()

        FragmentPushNotifyManagerBinding.bind(inflate)
    }
    /**
     * Created with the fragment, before any view exists; the lambda only reads viewModel when an
     * option is actually toggled.
     */
    private val notificationsAdapter = PushNotificationsAdapter {
        viewModel.updateSetting(it)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            BaseR.id.nav_back -> popBack()
        }
    }

    override fun onDestroyView() {
        // Runs before super on every view teardown, so changes sent through updateSetting reach
        // saveSettings whether the user leaves via nav_back or otherwise.
        viewModel.saveSettings()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.navBar.setClickListener(this)

        binding.stateLayout.addStateViews(binding.rvOptions)

        binding.rvOptions.layoutManager = LinearLayoutManager(requireContext())
        binding.rvOptions.adapter = notificationsAdapter
        // No item animations, so the diff-driven rebinds that follow each toggle apply instantly.
        binding.rvOptions.itemAnimator = null

        binding.stateLayout.setOnErrorRetryClick {
            viewModel.loadSettings()
        }

        launchWhenStarted {
            // collectLatest drops handling of an older state when a newer one arrives. A null
            // loadState or null settings leaves the matching part of the UI as it was.
            viewModel.state.collectLatest { state ->
                state.loadState?.let { binding.stateLayout.setState(it) }
                state.settings?.let {
                    notificationsAdapter.refreshWithDiff(it)
                }
            }
        }
    }

    class PushNotificationsAdapter(
        val onOptionCheck: (Setting) -> Unit
    ) : BaseAdapter<PushNotification>() {
        class ViewHolder(
            private val binding: ItemPushNotificationsBinding,
            private val adapter: PushNotificationsAdapter,
        ) : BaseViewHolder<PushNotification>(binding.root, adapter) {

            /**
             * One inner adapter per outer holder, reused across binds; the inner position is
             * dropped and only the changed Setting is forwarded.
             */
            private val optionsAdapter = OptionsAdapter { option, _ ->
                adapter.onOptionCheck(option)
            }

            init {
                binding.rvOptions.layoutManager = LinearLayoutManager(itemContext)
                binding.rvOptions.adapter = optionsAdapter
                binding.rvOptions.itemAnimator = null
                binding.rvOptions.clipToRoundedOutlineDp(12)
                binding.rvOptions.setBackgroundResource(BaseR.color.content_bg)
            }

            override fun bindDataWithPayloads(
                data: PushNotification,
                position: Int,
                payloads: List<Any>?
            ) {
                binding.tvDescription.text = data.description
                optionsAdapter.refreshWithDiff(data.settings)
                // An empty settings list hides the inner list, so no empty rounded background is
                // drawn under the description.
                binding.rvOptions.isVisible = data.settings.isNotEmpty()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PushNotification> =
            ViewHolder(ItemPushNotificationsBinding.inflate(requireLayoutInflater(), parent, false), this)
    }

    class OptionsAdapter(
        val onOptionCheck: (Setting, position: Int) -> Unit
    ) : BaseAdapter<Setting>() {
        class ViewHolder(
            private val actionCell: ActionCell,
            private val adapter: OptionsAdapter
        ) : BaseViewHolder<Setting>(actionCell, adapter) {

            init {
                // The cell is built in code without layout params, so it is given full width and
                // content height here.
                actionCell.layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
                actionCell.customView?.setOnClickListener {
                    onOptionClick(it)
                }
            }

            private fun onOptionClick(view: View) {
                // The tap is ignored when safePosition is null.
                safePosition?.let {
                    // The switch itself is not flipped here. If it shows checked = true, a copy
                    // with value = false is sent, and the switch shows whatever value the next
                    // bind supplies.
                    val value = !(view as Switcher).checked
                    val data = adapter.getItem(it)
                    adapter.onOptionCheck(data.copy(value = value), it)
                }
            }

            override fun bindDataWithPayloads(
                data: Setting,
                position: Int,
                payloads: List<Any>?
            ) {
                actionCell.setActionText(data.name)
                (actionCell.customView as Switcher).setChecked(data.value)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Setting> {
            // The arrow is hidden and a Switcher is added as the cell's child; init and bind cast
            // customView to Switcher, relying on this child.
            return ViewHolder(ActionCell(parent.context).apply {
                setArrowVisible(false)
                addChildView(Switcher(parent.context))
            }, this)
        }
    }
}
