/*
 * Shows a bottom sheet of award rankings for one source, given as a GroupType plus an id. show()
 * stores the source, id and scene in the fragment arguments, and onViewCreated reads them back. It
 * passes the source to the view model, adds a ranking view and copies each ranking state the view
 * model emits into that view. Award and overtake taps open the consume sheet for the same source
 * and scene, and wiki taps route to a link.
 */
package pdb.app.fundation.award

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.UserContext
import unnamed.GroupType
import unnamed.firstWithFlow
import unnamed.getViewModel
import unnamed.launchCoroutine
import unnamed.setSize

class AwardRankingSheet : BaseBottomSheetDialogFragment() {
    companion object {
        /**
         * The argument keys written here must match the ones onViewCreated reads. A null scene is
         * stored as it is and later becomes the consume sheet's from value.
         */
        fun show(fm: FragmentManager, source: GroupType, sourceId: String, scene: String?) {
            AwardRankingSheet()
                .also {
                    it.arguments = Bundle().apply {
                        putSerializable("sourceType", source)
                        putString("id", sourceId)
                        putString("scene", scene)
                    }
                }
                .show(fm, "AwardRankingSheet")
        }
    }

    private val viewModel by lazy {
        getViewModel(AwardingRankingViewModel::class.java, false)
    }

    /**
     * Left empty without a super call, so the base class's bottom padding step never runs here.
     */
    override fun setBottomPadding(bottomPadding: Int) {
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also { dialog ->
            dialog.window?.navigationBarColor = requireContext().getColor(R.color.window_bg)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(requireContext()).apply {
            setBackgroundResource(R.drawable.bg_sheet)
            setSize(-1, -1)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view as FrameLayout

        // If either argument is missing, the method returns early: no source is set, no ranking
        // view is added and the sheet is not expanded.
        val source = (requireArguments().getSerializable("sourceType") ?: return) as GroupType
        val sourceId = requireArguments().getString("id") ?: return
        viewModel.setSource(source, sourceId)

        val awardRankingView = AwardRankingView(requireContext()).also {
            // -1 is MATCH_PARENT in both directions, so the ranking view fills the sheet.
            view.addView(it, FrameLayout.LayoutParams(-1, -1))

            it.onAwardClick = {
                AwardsConsumeSheet.showSheet(parentFragmentManager, source, sourceId, from = requireArguments().getString("scene"))
            }
            it.onOvertakeClick = {
                AwardsConsumeSheet.showSheet(parentFragmentManager, source, sourceId, from = requireArguments().getString("scene"))
            }
            it.onWikiClick = OpenWikiAction
        }

        // Runs in the view lifecycle scope, so the collection ends when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchCoroutine {
            viewModel.rankingState().firstWithFlow {
                awardRankingView.state.value = it
            }
        }

        // Opens the sheet fully expanded, and skipCollapsed makes a drag down hide it instead of
        // stopping at the collapsed height.
        bottomSheetBehavior?.apply {
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private object OpenWikiAction : () -> Unit {
        override fun invoke() {
            // The configured award wiki link is used first. The fixed fallback address is used
            // when urlConfig or its awardWikiLink is null.
            val url = UserContext.current()
                .userConfigState
                .value
                .urlConfig
                ?.awardWikiLink
                ?: "https://wiki.example/books/dictionary-faq/page/award"
            Router.tryRoute(url)
        }

    }
}
