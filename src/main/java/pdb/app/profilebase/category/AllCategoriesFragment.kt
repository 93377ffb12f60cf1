/*
 * Shows categories in a three-column grid driven by the view model's state. The title comes from
 * the arguments, headers fill whole rows, and each state emission updates both the StateLayout and
 * the adapter. A retry on error asks the view model to load again.
 */
package pdb.app.profilebase.category

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.profilebase.R
import pdb.app.profilebase.databinding.FragmentAllCategoriesBinding
import unnamed.AnimatedColorDrawable
import unnamed.AdapterItem
import unnamed.CategoryHeader
import unnamed.ViewBindingProperty
import unnamed.getColorCompat
import unnamed.launchInLifecycle
import pdb.app.base.R as BaseR

class AllCategoriesFragment : BaseUserNoStateFragment<AllCategoriesViewModel>(
    R.layout.fragment_all_categories,
    AllCategoriesViewModel::class.java
) {
    // Binds to the StateLayout's content view when the root is a StateLayout
    private val binding: FragmentAllCategoriesBinding by ViewBindingProperty { fragment: Fragment ->
        val view = fragment.requireView()
        // When the root is a StateLayout, the bound views sit inside its content view. If no
        // content view is found, the root itself is bound.
        val bindView = if (view is StateLayout) {
            view.findContentView() ?: fragment.requireView()
        } else {
            fragment.requireView()
        }
        FragmentAllCategoriesBinding.bind(bindView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.run {
            getString("title")?.let {
                binding.titleBar.setTitle(it)
            }
        }

        val adapter = CategoryGridAdapter()
        with(binding.recyclerView) {
            val gridLayoutManager = GridLayoutManager(requireContext(), GRID_SPAN_COUNT)
            // Headers take the full row
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Headers span all GRID_SPAN_COUNT columns, so each header starts its own row.
                // Other items take one cell, three per row.
                override fun getSpanSize(position: Int): Int {
                    return when (adapter.getItemAt(position)) {
                        is CategoryHeader -> GRID_SPAN_COUNT
                        else -> 1
                    }
                }
            }
            layoutManager = gridLayoutManager
        }
        binding.recyclerView.adapter = adapter

        launchInLifecycle {
            viewModel.state.collect {
                // The StateLayout is updated on every emission. The list and background change
                // only when the state carries a result, so a null result leaves the earlier items
                // shown.
                binding.stateLayout.setState(it.state)

                it.result?.let { result ->
                    binding.stateLayout.background = AnimatedColorDrawable().apply {
                        start(
                            getColorCompat(BaseR.color.window_bg),
                            getColorCompat(BaseR.color.content_bg),
                            lifecycle
                        )
                    }
                    // Only AdapterItem entries are passed on, and any other types in the result
                    // are dropped before diffing.
                    adapter.refreshWithDiff(result.filterIsInstance<AdapterItem>())
                }
            }
        }

        binding.stateLayout.setOnErrorRetryClick {
            // The reloaded state arrives through the collector above.
            viewModel.loadCategories()
        }
    }
}

/**
 * The span lookup returns this count for headers, so they fill a row.
 */
private const val GRID_SPAN_COUNT = 3
