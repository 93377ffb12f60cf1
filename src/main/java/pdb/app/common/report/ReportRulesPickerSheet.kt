/*
 * Shows a full-height bottom sheet listing report rules for one source and source id.
 * ReportRulesViewModel loads the rules, and the sheet renders them as a ConcatAdapter: each
 * non-empty group gets an optional bold label followed by its own ReportRulesAdapter. Tapping a
 * rule clears selection in the other rules adapters, selects the tapped one and opens
 * ReportLocateIssueSheet as a child sheet. The sheet dismisses itself when the EventBus delivers a
 * ReportSuccessEvent for the same source text and id. It must be opened through show, because the
 * lazy source and sourceId read arguments that only show sets.
 */
package pdb.app.common.report

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import pdb.app.base.R
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.base.ui.LabelAdapter
import pdb.app.base.wigets.StateLayout
import pdb.app.common.databinding.FragmentSheetReportPickRulesBinding
import unnamed.EventBus
import unnamed.OnItemClickListener
import unnamed.ReportSource
import unnamed.ReportSuccessEvent
import unnamed.GroupType
import kotlinx.coroutines.launch
import unnamed.ViewBindingProperty
import unnamed.colorOf
import unnamed.dp
import unnamed.lazyNone
import unnamed.withArguments

class ReportRulesPickerSheet : BaseBottomSheetDialogFragment(), OnItemClickListener {
    companion object {
        /**
         * The "source" and "sourceId" keys must match the keys read by the lazy properties below,
         * or opening the sheet fails on the cast or the non-null assertion.
         */
        fun show(fm: FragmentManager, source: ReportSource, sourceId: String) {
            (ReportRulesPickerSheet().withArguments {
                putSerializable("source", source)
                putString("sourceId", sourceId)
            } as ReportRulesPickerSheet).show(fm, "ReportRulesPickerSheet")
        }

        /** A post or a reply, given by its kind of group. */
        fun show(fm: FragmentManager, source: GroupType, sourceId: String) =
            show(fm, ReportSource.valueOf(source.name), sourceId)
    }

    /**
     * The height is the screen height minus the toolbar height, for example 2000 px minus 112 px
     * gives 1888 px; onViewCreated also uses it as the root's fixed height.
     */
    override fun getPeekHeight(): Int =
        resources.displayMetrics.heightPixels - resources.getDimensionPixelSize(R.dimen.toolbar_height)

    // Binds to the content view of a StateLayout root when it has one
    private val binding: FragmentSheetReportPickRulesBinding by ViewBindingProperty { fragment: Fragment ->
        val view = fragment.requireView()
        val bindingView = if (view is StateLayout) {
            // Falls back to the root view when the StateLayout has no content view yet.
            view.findContentView() ?: fragment.requireView()
        } else {
            fragment.requireView()
        }
        FragmentSheetReportPickRulesBinding.bind(bindingView)
    }

    private val source: ReportSource by lazyNone {
        @Suppress("DEPRECATION")
        requireArguments().getSerializable("source") as ReportSource
    }
    private val sourceId: String by lazyNone {
        // The non-null assertion throws if the sheet was created without show.
        requireArguments().getString("sourceId")!!
    }

    private val viewModel: ReportRulesViewModel by viewModels()
    /**
     * Holds every ReportRulesAdapter built from loaded results, so onItemClick can clear selection
     * across groups.
     */
    private val adapters = ArrayList<BaseAdapter<*>>(1)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(pdb.app.common.R.layout.fragment_sheet_report_pick_rules, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.root.updateLayoutParams {
            height = getPeekHeight()
        }
        // Retry repeats the same load with the same arguments.
        binding.stateLayout.setOnErrorRetryClick {
            viewModel.loadSourceInfo(source, sourceId)
        }
        viewModel.loadSourceInfo(source, sourceId)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.sourceInfo.collect {
                binding.stateLayout.setState(it.state)

                // An emission without a result only updates the loading or error state; an
                // emission with a result rebuilds the whole list.
                val sourceInfo = it.result ?: return@collect
                val catAdapter = ConcatAdapter()
                binding.tvTitle.text = sourceInfo.rules.title
                sourceInfo.rules.items.forEach { rulesGroup ->
                    if (rulesGroup.rules.isEmpty()) return@forEach
                    // Groups with no rules are skipped entirely, and a label is added only when
                    // the group title is non-empty.
                    if (rulesGroup.title.isNotEmpty()) {
                        catAdapter.addAdapter(
                            LabelAdapter(
                                rulesGroup.title,
                                textColor = colorOf(R.color.gray_02),
                                textSizeSp = 16f,
                                paddingStart = dp(15, requireContext()),
                                paddingTop = dp(12, requireContext()),
                                typeface = Typeface.DEFAULT_BOLD
                            )
                        )
                    }
                    ReportRulesAdapter(rulesGroup.rules).apply {
                        setConcatAdapter(catAdapter)
                        // Routes taps in this group back to onItemClick.
                        callback = this@ReportRulesPickerSheet
                        adapters.add(this)
                        catAdapter.addAdapter(this)
                    }
                }
                binding.recyclerView.adapter = catAdapter
            }
        }

        // This uses the fragment's scope, not the view's, so the watch lasts until the fragment is
        // destroyed. Both the source text and the id must match before the sheet dismisses.
        lifecycleScope.launch {
            EventBus.watch {
                if (it is ReportSuccessEvent) {
                    if (it.text == source.text && it.sourceId == sourceId) {
                        dismiss()
                    }
                }
            }
        }
    }

    override fun onItemClick(dataAdapter: BaseAdapter<*>, view: View, position: Int) {
        // Taps from other adapters, such as LabelAdapter, are ignored.
        if (dataAdapter !is ReportRulesAdapter) return
        // Clearing every other rules adapter keeps only one rule selected across all groups.
        adapters.forEach {
            if (it != dataAdapter) {
                it as ReportRulesAdapter
                it.clearSelected(true)
            }
        }
        dataAdapter as ReportRulesAdapter
        dataAdapter.toggleSingleSelect(position)
        ReportLocateIssueSheet.show(
            childFragmentManager,
            source = source,
            sourceId = sourceId,
            rule = dataAdapter.getItem(position)
        )
    }
}
