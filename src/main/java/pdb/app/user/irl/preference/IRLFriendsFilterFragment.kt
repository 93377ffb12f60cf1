/*
 * Shows the options of one IRL preference filter as a single-select list and saves the user's pick
 * through the shared view model. The "tag" argument picks one of three filters in the UI state.
 * That filter's title, options and current selection are rendered on the first state emission and
 * afterwards as its change tracker allows. The update load state shows or clears a blocking
 * dialog. A tapped option is saved as a relationship or as a filter setting, depending on the
 * current filter's type, and the "tabId" argument is passed along.
 */
package pdb.app.user.irl.preference

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.repo.irl.IRLFilter
import pdb.app.user.R
import pdb.app.user.databinding.FragmentIrlFriendFilterBinding
import unnamed.ChangeTracker
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.ViewBindingProperty
import unnamed.consumeIfFlagged
import unnamed.launchInLifecycle
import unnamed.navigateBack
import unnamed.onChanged

class IRLFriendsFilterFragment : BaseUserNoStateFragment<IRLFeedPreferenceViewModel>(
    R.layout.fragment_irl_friend_filter,
    IRLFeedPreferenceViewModel::class.java,
    true
), OnItemClickListener, View.OnClickListener {

    // StateLayout wraps the real content view, so bind to that when present
    private val binding: FragmentIrlFriendFilterBinding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        // If a StateLayout has no content view, this falls back to binding the root itself.
        if (root is StateLayout) {
            FragmentIrlFriendFilterBinding.bind(root.findContentView() ?: fragment.requireView())
        } else {
            FragmentIrlFriendFilterBinding.bind(fragment.requireView())
        }
    }
    /**
     * This is null when the argument is absent, and it is passed unchanged to the save calls.
     */
    private val tabId by lazy {
        requireArguments().getString("tabId")
    }
    private val filterTag by lazy {
        // getInt gives 0 when "tag" is missing. That matches no branch below, so selectFilterFlow
        // would throw.
        requireArguments().getInt("tag")
    }

    /**
     * Maps the tag to a change-tracked filter in the state; for example, R.id.datingAction reads
     * datingFilter.
     */
    private fun IRLFeedPreferenceViewModel.UiState.selectFilterFlow(): ChangeTracker<IRLFilter?> =
        when (filterTag) {
            R.id.friendsAction -> friendFilter
            R.id.datingAction -> datingFilter
            R.id.relationshipAction -> relationshipFilter
            else -> throw RuntimeException("unknown type for irl preference")
        }

    private val optionsAdapter = OptionsAdapter({ setting, _ ->
        // The relationship filter is saved on its own; the others by their filter id
        with(viewModel.uiState.value.selectFilterFlow()) {
            if (value?.type == "relationship") {
                viewModel.saveRelationship(setting.id, tabId)
            } else {
                value?.id?.let {
                    viewModel.saveSetting(it, setting, tabId)
                }
            }
        }
    })

    override fun onClick(v: View?) {
        when (v?.id) {
            pdb.app.base.R.id.nav_back -> navigateBack()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = optionsAdapter
        optionsAdapter.callback = this
        binding.topBar.setClickListener(this)

        launchInLifecycle {
            // Forcing the first emission makes the list render even when the tracker reports no
            // change.
            var isFirst = true
            viewModel.uiState.collectLatest { state ->
                state.selectFilterFlow().consumeIfFlagged(isFirst) {
                    binding.topBar.setTitle(it?.title ?: "")
                    val options = it?.options ?: emptyList()
                    optionsAdapter.refreshWithDiff(options)
                    // With options [a, b, c] and selected b, the index is 1 and b is highlighted.
                    // A selected id missing from the list toggles nothing.
                    val index = options.indexOfFirst { option ->
                        option.id == it?.selected
                    }
                    if (index >= 0) {
                        optionsAdapter.toggleSingleSelect(index)
                    }
                }
                state.updateState.onChanged {
                    // Only LOADING blocks the screen; every other state clears the dialog.
                    if (this == LoadState.LOADING) {
                        showBlockAlert()
                    } else {
                        resetLoadingDialog()
                    }
                }
                isFirst = false
            }
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
    }
}
