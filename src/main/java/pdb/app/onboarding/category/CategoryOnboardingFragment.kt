/*
 * Shows onboarding categories in a three-column grid, lets the user toggle selections, and moves
 * on to the subcategory step with the chosen ids. The view model's uiState flow feeds the category
 * list to the adapter and the load state to the state layout, and the error-retry click asks the
 * view model to load again. Each click recomputes the selection count, and two or more selected
 * categories switch the hint text to ready and enable the next button. When hosted in a
 * BaseActivity, the notification-permission dialog is also requested from here.
 */
package pdb.app.onboarding.category

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.ui.BaseActivity
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.onboarding.R
import pdb.app.onboarding.api.OnboardingCategory
import pdb.app.onboarding.databinding.FragmetCategoryOnboardingBinding
import pdb.app.onboarding.subcategory.SubcategoryOnboardingFragment
import pdb.app.onboarding.widgets.CategoryCircleView
import unnamed.Analytics2
import unnamed.AppUtils
import unnamed.NotificationPermissionDialog
import unnamed.OnItemClickListener
import unnamed.PullDimens
import unnamed.ViewBindingProperty
import unnamed.addFragment
import unnamed.getColorCompat
import unnamed.onChanged
import unnamed.scaledDp
import unnamed.setDimmedEnabled

class CategoryOnboardingFragment :
    BaseUserNoStateFragment<CategoryOnboardingViewModel>(
        R.layout.fragmet_category_onboarding,
        CategoryOnboardingViewModel::class.java,
        true
    ) {

    // Binds to the state layout's content view when the root is a StateLayout
    private val binding: FragmetCategoryOnboardingBinding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        // Binding the StateLayout's content view lets the generated ids resolve inside the content
        // the state layout wraps, rather than against the state layout itself.
        if (root is StateLayout) {
            FragmetCategoryOnboardingBinding.bind(root.findContentView())
        } else {
            FragmetCategoryOnboardingBinding.bind(fragment.requireView())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Top padding equal to the status bar height keeps the title from drawing under the status
        // bar.
        binding.root.updatePadding(top = PullDimens.statusBarHeight)

        val adapter = Adapter()
        binding.rvCategories.adapter = adapter
        binding.rvCategories.layoutManager = GridLayoutManager(requireContext(), 3)

        // 324 dp is three cells of 100 dp plus 4 dp margins on each side (3 × 108). The leftover
        // width is split evenly to centre the grid: for example, a 1080 px screen with 324 dp
        // scaling to 972 px leaves 54 px on each side.
        val paddingHorizontalPx = (AppUtils.screenWidth - 324.scaledDp) / 2
        binding.rvCategories.updatePadding(
            left = paddingHorizontalPx,
            right = paddingHorizontalPx
        )

        // The selection is toggled first, so the count already includes this click; the same
        // two-item threshold drives both the hint text and the button.
        adapter.callback = object : OnItemClickListener { override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
            adapter.toggleSelect(position)
            val size = adapter.selectedKeys.size
            updateHintText(size >= 2)
            val enabled = size >= 2
            binding.btnNext.setDimmedEnabled(enabled)
        } }

        // Nothing is selected at start, so the not-ready hint and the dimmed button are shown
        // before any click.
        updateHintText(false)
        binding.btnNext.setDimmedEnabled(false)

        binding.btnNext.setOnClickListener {
            onDoneClicked(adapter, it)
        }

        binding.stateLayout.setOnErrorRetryClick {
            // retry
            viewModel.loadCategories()
        }

        // collectLatest drops the handling of an older state as soon as a newer one arrives;
        // categories go to the adapter's diff refresh and the load state to the state layout.
        launch {
            viewModel.uiState.collectLatest {
                it.categories.onChanged {
                    adapter.refreshWithDiff(this)
                }

                it.loadState.onChanged {
                    binding.stateLayout.setState(this)
                }
            }
        }

        (activity as? BaseActivity)?.let { baseActivity ->
            NotificationPermissionDialog.requestNotify(
                baseActivity,
                getString(pdb.app.wording.R.string.open_notification_by_homepage_hint),
                baseActivity.permissionLauncher
            )
        }
    }

    /**
     * Null ids are dropped and duplicates removed before the ids are handed over. The new fragment
     * replaces this one instead of stacking on top of it.
     */
    private fun onDoneClicked(
        adapter: Adapter,
        v: View
    ) {
        val selectedItems = adapter.getSelectedItems()
        // With no selection, the method returns before the analytics event is tracked or any
        // navigation happens.
        if (selectedItems.isEmpty()) return

        Analytics2.track("selectCategoryDone")

        val f = SubcategoryOnboardingFragment.newInstance(
            selectedItems.mapNotNull { it?.id }.distinct().toTypedArray()
        )

        addFragment(f, replacePrevious = true)
    }

    /**
     * Builds the title text. In the not-ready case only the highlight substring is coloured, and
     * if that substring is not found in the message, indexOf gives -1 and no span is added.
     */
    private fun updateHintText(ready: Boolean) {
        val builder = SpannableStringBuilder()
        if (ready) {
            builder.append(getString(pdb.app.wording.R.string.onboarding_cat_selete_ready))
        } else {
            builder.append(getString(pdb.app.wording.R.string.onboarding_cat_selete_not_ready))
            val highlight = getString(pdb.app.wording.R.string.onboarding_cat_selete_not_ready_highlight)
            val start = builder.indexOf(highlight)
            if (start >= 0) {
                builder.setSpan(
                    ForegroundColorSpan(requireContext().getColorCompat(pdb.app.base.R.color.pbdgreen_04)),
                    start,
                    start + highlight.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }

        // SpannedString makes an immutable copy of the builder's text and spans.
        binding.tvTitle.text = SpannedString(builder)
    }

    class Adapter : BaseAdapter<OnboardingCategory>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<OnboardingCategory> {
            return ViewHolder(CategoryCircleView(parent.context), this)
        }

        /**
         * Uses the category id as the item key, so each category is identified by its id rather
         * than its position.
         */
        override fun keyOf(position: Int): String {
            return getItem(position).id
        }

        class ViewHolder(
            itemView: CategoryCircleView,
            adapter: Adapter,
        ) : BaseViewHolder<OnboardingCategory>(itemView, adapter) {
            init {
                // Gives a fixed 100 dp square with 4 dp margins, a 108 dp cell that matches the
                // 324 dp grid width used for the RecyclerView padding.
                itemView.layoutParams = RecyclerView.LayoutParams(100.scaledDp, 100.scaledDp).apply {
                    marginStart = 4.scaledDp
                    marginEnd = 4.scaledDp
                    topMargin = 4.scaledDp
                    bottomMargin = 4.scaledDp
                }

                bindClick(itemView)
            }

            val categoryView = itemView
            val categoryAdapter = adapter

            /**
             * Payloads are ignored, so every bind redraws the category and reads its selected
             * state from the adapter by position.
             */
            override fun bindDataWithPayloads(data: OnboardingCategory, position: Int, payloads: List<Any>?) {
                categoryView.bindCategory(data)
                categoryView.isSelected = categoryAdapter.isSelected(position)
            }
        }
    }
}
