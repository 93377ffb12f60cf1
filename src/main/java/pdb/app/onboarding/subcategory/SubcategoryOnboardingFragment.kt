/*
 * Shows a three-column grid of subcategory covers for the category ids passed in the arguments,
 * and lets the user pick at least two before moving on. onViewCreated asks the view model to load
 * subcategories for those ids, then collects its UI state flow. Changes to the list update the
 * state layout and refresh the adapter with a diff. Changes to the submit state drive a blocking
 * loading dialog and, on success, either push the IRL onboarding screen or post a completion event
 * and finish the activity. The adapter holds the selection: the fragment reads it on each click to
 * refresh the hint and button, and on submit to send the chosen items.
 */
package pdb.app.onboarding.subcategory

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.R.color
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.onboarding.IRLOnboardingFragment
import pdb.app.onboarding.R.layout
import pdb.app.onboarding.databinding.FragmentSubcategoryOnboardingBinding
import pdb.app.onboarding.databinding.ItemOnboaringSubcategoryBinding
import pdb.app.wording.R.string
import unnamed.EventBusPoster
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.PullDimens
import unnamed.SelectWorkDoneEvent
import unnamed.Displayable
import unnamed.ViewBindingProperty
import unnamed.addDpOffset
import unnamed.addFragment
import unnamed.clipToRoundedOutlineDp
import unnamed.consumeIfChanged
import unnamed.dp
import unnamed.getColor
import unnamed.handleBackPressed
import unnamed.setDimmedEnabled
import unnamed.trackEvent
import unnamed.withAlpha
import unnamed.withArgs

class SubcategoryOnboardingFragment :
    BaseUserNoStateFragment<SubcategoryOnboardingViewModel>(
        layout.fragment_subcategory_onboarding,
        SubcategoryOnboardingViewModel::class.java,
    ), OnItemClickListener {

    // binds to the content view when the root is a StateLayout
    private val binding: FragmentSubcategoryOnboardingBinding by ViewBindingProperty { fragment: Fragment ->
        val view = fragment.requireView()
        if (view is StateLayout) {
            FragmentSubcategoryOnboardingBinding.bind(view.findContentView())
        } else {
            FragmentSubcategoryOnboardingBinding.bind(fragment.requireView())
        }
    }
    private val adapter = SubcategoriesAdapter()

    override fun onKeyboardChanged(height: Int, isShown: Boolean) {
        super.onKeyboardChanged(height, isShown)
        // The binding resolves through requireView, so it may only be touched while a view exists;
        // keyboard callbacks that arrive without one return early.
        view ?: return
        // The bottom padding follows the keyboard height passed through addDpOffset, while the
        // left, top and right padding keep their current values.
        binding.root.run { setPadding(paddingLeft, paddingTop, paddingRight, addDpOffset(height)) }
    }

    /**
     * Rebuilds the hint on every call rather than editing it, and dims or enables the next button
     * to match the same flag.
     */
    private fun showSelectionState(isOk: Boolean) {
        binding.tvHint.text = SpannedString(PBDTextView.SafeSpannableStringBuilder {}.apply {
            if (isOk) {
                append(getString(string.onboarding_cat_selete_ready))
            } else {
                append(getString(string.onboarding_cat_selete_not_ready))
                val highlightString = getString(string.onboarding_cat_selete_not_ready_highlight)
                // indexOf gives -1 when the highlight text is not inside the message, and then no
                // span is set; if it starts at 10 with length 5, characters 10 to 14 are coloured.
                val highlightStart = indexOf(highlightString)
                if (highlightStart >= 0) {
                    setSpan(
                        ForegroundColorSpan(getColor(color.pbdgreen_04)),
                        highlightStart,
                        highlightStart + highlightString.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
        })
        binding.btnNext.setDimmedEnabled(isOk)
    }

    class SubcategoriesAdapter : BaseAdapter<Displayable>() {

        /**
         * Diff refreshes match items by their id rather than by position.
         */
        override fun keyOf(position: Int): String {
            return getItem(position).id()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Displayable> {
            val binding = ItemOnboaringSubcategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ViewHolder(binding, this)
        }

        class ViewHolder(
            private val binding: ItemOnboaringSubcategoryBinding,
            private val adapter: SubcategoriesAdapter
        ) : BaseViewHolder<Displayable>(binding.root, adapter) {

            /**
             * One translucent black overlay is made per view holder and reused on every bind.
             */
            val highlightDrawable = ColorDrawable(withAlpha(Color.BLACK, 0.4f))

            init {
                bindClick(binding.root)
                binding.root.clipToRoundedOutlineDp(2)
            }

            override fun bindData(data: Displayable, position: Int) {
                // Both the cover overlay and the check icon come from the adapter's selection for
                // this position on each bind.
                val isSelected = adapter.isSelected(position)
                binding.ivCover.foreground = if (isSelected) highlightDrawable else null
                binding.ivChecked.isVisible = isSelected
                adapter.placeholderRequest.load(data.coverUrl()).into(binding.ivCover)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a catIds array the fragment returns before any view setup, so nothing is loaded
        // or wired.
        val catIds = requireArguments().getStringArray("catIds") ?: return

        // The title and back button are pushed below the status bar by its height plus a fixed dp
        // offset.
        binding.tvTitle.updateLayoutParams<ViewGroup.MarginLayoutParams> { topMargin = PullDimens.statusBarHeight + 56.dp }
        binding.tvBack.updatePadding(top = PullDimens.statusBarHeight + 4.dp)
        binding.tvBack.setOnClickListener { handleBackPressed() }

        binding.rvSubcategories.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.rvSubcategories.adapter = adapter
        viewModel.submitCategories(catIds)
        adapter.callback = this

        // The screen starts in the not-ready state because nothing is selected yet.
        showSelectionState(false)
        binding.btnNext.setOnClickListener {
            // Sends the original category ids together with the items currently selected in the
            // adapter.
            viewModel.submitSubcategories(catIds.toList(), adapter.getSelectedList())
        }

        binding.stateLayout.onErrorRetryClick = {
            viewModel.submitCategories(catIds)
        }


        /* collect UI states */

        launch {
            // data.first is the load state shown by the state layout, and data.second is the list
            // handed to the diff refresh.
            viewModel.uiStateFlow.collectLatest { uiState ->
                uiState.subcategories.consumeIfChanged { data ->
                    binding.stateLayout.setState(data.first)
                    adapter.refreshWithDiff(data.second)
                }
                uiState.submitState.consumeIfChanged {
                    when (it) {
                        LoadState.SUCCESS -> {
                            trackEvent("selectWorkDone")
                            resetLoadingDialog()
                            // hasNextStep is read at the moment of success to choose between the
                            // next screen and finishing the flow.
                            if (uiState.hasNextStep.value == true) {
                                // to IRL fragment
                                addFragment(IRLOnboardingFragment(), addToBackStack = true)
                            } else {
                                EventBusPoster.post(SelectWorkDoneEvent())
                                activity?.finish()
                            }
                        }
                        LoadState.LOADING -> {
                            showBlockAlert()
                        }
                        else -> {
                            // Any state other than success or loading only dismisses the loading
                            // dialog.
                            resetLoadingDialog()
                        }
                    }
                }
                uiState.hasNextStep.consumeIfChanged {
                    // The button label shows next when another step follows, and the let's go text
                    // otherwise.
                    binding.btnNext.text = getString(
                        if (it == true) string.common_next
                        else string.common_lets_go
                    )
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        this.adapter.toggleSelect(position)
        // Readiness needs two or more selections: after the first click the hint stays highlighted
        // and the button dimmed, and the second click turns both to ready.
        showSelectionState(this.adapter.getSelectedList().size >= 2)
    }


    companion object {

        /**
         * Stores the ids under the catIds key that onViewCreated reads back.
         */
        fun newInstance(catIds: Array<String>): Fragment {
            return SubcategoryOnboardingFragment().withArgs {
                putStringArray("catIds", catIds)
            }
        }
    }

}
