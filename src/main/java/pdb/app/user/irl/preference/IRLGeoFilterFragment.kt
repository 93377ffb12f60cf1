/*
 * Shows a screen for choosing a geographic filter option from a list, with a default-region row
 * and a search box. Rendering is driven by the view model's uiState: each emission rebuilds the
 * list from either the filter's options or the search results, then marks the selected entry.
 * Tapping an option saves it for pro users and opens the premium billing sheet for everyone else.
 * The search box starts disabled; tapping it enables typing and shows a cancel action, and cancel
 * clears the search and restores the list.
 */
package pdb.app.user.irl.preference

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.PDBImageView
import pdb.app.base.wigets.StateLayout
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumVirtualTravel
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.repo.irl.Option
import pdb.app.user.R.layout
import pdb.app.user.databinding.FragmentIrlGeoFilterBinding
import pdb.app.wording.R.string
import unnamed.DpConverter
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.ViewBindingProperty
import unnamed.consumeIfFlagged
import unnamed.firstWithFlow
import unnamed.getColorCompat
import unnamed.hideKeyboard
import unnamed.lazyNone
import unnamed.launchInLifecycle
import unnamed.navigateBack
import unnamed.showImeDelayed

/**
 * Option taps reach the adapter's constructor lambda, and top-bar clicks reach onClick.
 */
class IRLGeoFilterFragment :
    BaseUserNoStateFragment<IRLFeedPreferenceViewModel>(
        layout.fragment_irl_geo_filter, IRLFeedPreferenceViewModel::class.java, true
    ), OnItemClickListener, View.OnClickListener {

    // A StateLayout root wraps the real content, so bind to its inner view when present
    private val binding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        val contentView = if (root is StateLayout) {
            // If the StateLayout has no content view, the whole root is bound instead.
            root.findContentView() ?: fragment.requireView()
        } else {
            fragment.requireView()
        }
        FragmentIrlGeoFilterBinding.bind(contentView)
    }

    /**
     * Read once from the arguments and null when absent; only option taps pass it to saveSetting.
     */
    private val tabId: String? by lazyNone {
        requireArguments().getString("tabId")
    }

    private val optionsAdapter = OptionsAdapter { setting, position ->
        val indicator = viewModel.uiState.value.geoFilter.value?.id ?: return@OptionsAdapter
        if (userContext.isPro()) {
            viewModel.saveSetting(indicator, setting, tabId)
        } else {
            BillingSubscriberFragment.launcher.show(parentFragmentManager, PremiumVirtualTravel())
        }

    }

    /**
     * Passing true hides the keyboard and shows the default-region row and section header; passing
     * false opens the IME and hides them.
     */
    private fun setSearchMode(isSearchMode: Boolean) {
        if (isSearchMode) {
            binding.searchInput.editText.hideKeyboard()
        } else {
            binding.searchInput.editText.showImeDelayed(lifecycle.coroutineScope)
        }
        binding.defaultGeoAction.isVisible = isSearchMode
        binding.tvSection.isVisible = isSearchMode
        binding.tvSectionLabel.isVisible = isSearchMode
    }

    /**
     * Diffs the list in, then marks the selection. Example: if selected is "x" and none of three
     * search results has id "x", indexOfFirst gives -1, so no row is toggled, yet the default
     * check stays hidden.
     */
    private fun updateSelection(options: List<Option>, ivDefaultGeoCheck: View) {
        optionsAdapter.refreshWithDiff(options)

        val selected = viewModel.uiState.value.geoFilter.value?.selected
        if (selected.isNullOrEmpty()) {
            ivDefaultGeoCheck.isVisible = true
            optionsAdapter.clearSelected(true)
        } else {
            val position = options.indexOfFirst { it.id == selected }
            if (position >= 0) optionsAdapter.toggleSingleSelect(position)
            ivDefaultGeoCheck.isVisible = false
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
    }

    private fun setupSearch() {
        viewModel.observeState(viewLifecycleOwner)
        val tvCancel = binding.searchInput.ensureCancelView(getString(string.common_cancel))
        tvCancel.isVisible = false
        // tvCancel is hidden before the text is cleared, so the doAfterTextChanged guard skips
        // searching on the emptied text.
        tvCancel.setOnClickListener {
            setSearchMode(isSearchMode = true)
            binding.searchInput.disableInput = true
            tvCancel.isVisible = false
            binding.searchInput.setText("")
            viewModel.clearSearch()
        }
        binding.searchInput.setOnClickListener {
            setSearchMode(isSearchMode = false)
            tvCancel.isVisible = true
            binding.searchInput.disableInput = false
        }
        binding.searchInput.disableInput = true
        // Searches on a key event pass true as the second argument; typed-text searches go through
        // the other path.
        binding.searchInput.setupKeyListener {
            viewModel.search(it, true)
        }
        binding.searchInput.editText.doAfterTextChanged {
            // Searches only while cancel is visible, which means typing mode, and trims the text
            // first.
            if (tvCancel.isVisible && it != null) {
                viewModel.search(it.toString().trim())
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.nav_back -> navigateBack()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = optionsAdapter
        optionsAdapter.callback = this

        binding.topBar.setClickListener(this)
        binding.defaultGeoAction.setActionText(getString(string.irl_filter_default_region))
        val ivDefaultGeoCheck = PDBImageView(requireContext()).apply {
            setImageResource(R.drawable.ic_chekced)
            imageTintList = ColorStateList.valueOf(context.getColorCompat(R.color.pbdgreen_04))
        }
        binding.defaultGeoAction.addChildView(
            ivDefaultGeoCheck, DpConverter.dpToPx(24), DpConverter.dpToPx(24)
        )
        binding.defaultGeoAction.setOnClickListener {
            // Saves an Option with empty fields for the current filter, with no pro check and no
            // tabId, unlike option taps.
            viewModel.uiState.value.geoFilter.value?.id?.let { indicator ->
                viewModel.saveSetting(indicator, Option("", ""))
            }
        }

        launchInLifecycle {
            // This is true only for the first emission of this collection and is passed to each
            // consumeIfFlagged call.
            var isFirst = true
            viewModel.uiState.firstWithFlow {
                // A null search result means no search is active, so the filter's own options are
                // shown; an empty result list renders an empty list.
                if (it.geoSearchResult.value == null) {
                    updateSelection(
                        viewModel.uiState.value.geoFilter.value?.options ?: emptyList(),
                        ivDefaultGeoCheck
                    )
                } else {
                    updateSelection(
                        it.geoSearchResult.value ?: emptyList(), ivDefaultGeoCheck
                    )
                }


                // When no search results are shown, the geo filter may also set the title, the
                // section text and the list.
                if (it.geoSearchResult.value.isNullOrEmpty()) {
                    it.geoFilter.consumeIfFlagged(isFirst) {
                        binding.topBar.setTitle(it?.title.orEmpty())
                        binding.tvSection.text = it?.title ?: ""
                        updateSelection(
                            it?.options ?: emptyList(), ivDefaultGeoCheck
                        )
                    }
                }

                it.updateState.consumeIfFlagged(isFirst) {
                    // LOADING shows a blocking alert, and any other state dismisses the loading
                    // dialog.
                    if (it == LoadState.LOADING) {
                        showBlockAlert()
                    } else {
                        resetLoadingDialog()
                    }
                }
                isFirst = false
            }
        }
        // Wires the search box only after the list, the default row and the state collection are
        // set up.
        setupSearch()
    }

}
