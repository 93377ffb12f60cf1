/*
 * Shows the dating-filter options as a single-choice list and saves the user's pick. Each uiState
 * emission may refresh the title, the options and the selected row from datingFilter. It also
 * shows or clears a blocking loading alert from updateState. A tapped option reaches
 * viewModel.saveSetting through OptionsAdapter's callback, along with the filter id and the tabId
 * argument. The back button pops one entry or finishes the host.
 */
package pdb.app.user.irl.preference

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.user.databinding.FragmentIrlFriendFilterBinding
import unnamed.FragmentUtils
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.ViewBindingProperty
import unnamed.consumeIfChanged
import unnamed.consumeIfFlagged
import unnamed.lazyNone
import unnamed.launchInLifecycle
import pdb.app.user.R as UserR
import pdb.app.wording.R as WordingR

class IRLDatingFilterFragment : BaseUserNoStateFragment<IRLFeedPreferenceViewModel>(
    UserR.layout.fragment_irl_friend_filter, IRLFeedPreferenceViewModel::class.java, true
), OnItemClickListener, View.OnClickListener {

    // Binds to the StateLayout's content view when the root is a StateLayout
    private val binding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        // When the layout root is a StateLayout, the binding targets its content view, and falls
        // back to the root if findContentView returns null.
        if (root is StateLayout) {
            FragmentIrlFriendFilterBinding.bind(root.findContentView() ?: fragment.requireView())
        } else {
            FragmentIrlFriendFilterBinding.bind(fragment.requireView())
        }
    }

    /**
     * requireArguments throws if the fragment has no arguments, and a missing "tabId" key gives
     * null.
     */
    private val tabId by lazyNone { requireArguments().getString("tabId") }

    private val optionsAdapter = OptionsAdapter { setting, position ->
        val id = (viewModel.uiState.value.datingFilter.value ?: return@OptionsAdapter).id ?: return@OptionsAdapter
        viewModel.saveSetting(id, setting, tabId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = this.optionsAdapter
        this.optionsAdapter.callback = this
        binding.topBar.clickListener = this
        launchInLifecycle {
            // This is true only while the first uiState emission is handled, so the flag given to
            // consumeIfFlagged differs between the first emission and later ones.
            var isFirst = true
            viewModel.uiState.collectLatest { uiState ->
                // 设置内容
                uiState.datingFilter.consumeIfFlagged(isFirst) { setting ->
                    binding.topBar.setTitle(setting?.title ?: getString(WordingR.string.irl_pref_dating_action))
                    val options = setting?.options ?: emptyList()
                    optionsAdapter.refreshWithDiff(options)
                    if (setting != null) {
                        // For example, options with ids a, b and c and a selected value of b give
                        // selectedPos 1. If no id matches, indexOfFirst returns -1 and no row is
                        // toggled.
                        val selectedPos = options.indexOfFirst { item -> item.id == setting.selected }
                        if (selectedPos >= 0) optionsAdapter.toggleSingleSelect(selectedPos)
                    }
                }
                // 设置提交状态
                uiState.updateState.consumeIfChanged { state ->
                    if (state == LoadState.LOADING) {
                        showBlockAlert()
                    } else {
                        resetLoadingDialog()
                    }
                }
                isFirst = false
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.nav_back -> {
                FragmentUtils.popBackStackOrFinish(this, 1)
            }
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
    }
}
