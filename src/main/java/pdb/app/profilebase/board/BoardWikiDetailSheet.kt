/*
 * Shows a bottom sheet with a board's name, description, rule groups, moderators and weekly posts,
 * loaded through BoardWikiDetailViewModel. show() stores the id, description and name as
 * arguments, and onViewCreated shows the passed text, starts the load and redraws every list on
 * each uiState emission. Rule groups sit in one ConcatAdapter as title and rule adapter pairs.
 * onClick relies on that pairing to find the rule adapter under a tapped collapse toggle.
 */
package pdb.app.profilebase.board

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.launch
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.base.ui.StaticBinderAdapter
import pdb.app.profilebase.R
import pdb.app.profilebase.UsersAdapter
import pdb.app.profilebase.databinding.FragmentSheetBoardWikiDetailBinding
import pdb.app.repo.community.CommunityPost
import pdb.app.wording.R.string
import unnamed.CollapseRuleItem
import unnamed.DpConverter
import unnamed.LifecycleHelper
import unnamed.setPaddingTop
import unnamed.withArgs

@StabilityInferred(parameters = 0)
class BoardWikiDetailSheet :
    BaseBottomSheetDialogFragment(),
    View.OnClickListener {

    private val viewModel by viewModels<BoardWikiDetailViewModel>()
    /**
     * Set in onCreateView. While it is null, the collapse branch of onClick returns early.
     */
    private var binding: FragmentSheetBoardWikiDetailBinding? = null

    /**
     * Overridden with an empty body, so padding passed here has no effect on this layout.
     */
    override fun setBottomPadding(padding: Int) {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivWeeklyQuestion -> {
                LifecycleHelper.openUrl(
                    requireContext(),
                    "https://wiki.app.example/link/674#bkmrk-weekly-member-highli"
                )
            }

            // The toggle's tag holds its title adapter's index in the ConcatAdapter. A missing
            // tag, or no CollapseRuleAdapter at index+1, ends the click unchanged. For tag 2, the
            // adapter at 3 flips, and the label reads 'more' when it is now collapsed and
            // 'Collapse' otherwise.
            R.id.tvCollapse -> {
                val position = v.tag as? Int ?: return
                // The rule list adapter directly follows its title adapter
                val adapter =
                    (binding?.rvBoardRules?.adapter as? ConcatAdapter)?.adapters?.getOrNull(position + 1) as? CollapseRuleAdapter
                        ?: return
                adapter.isCollapsed = adapter.isCollapsed.not()
                (v as TextView).setText(
                    when (adapter.isCollapsed) {
                        true -> string.common_more
                        else -> string.common_Collapse
                    }
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FragmentSheetBoardWikiDetailBinding.inflate(
            inflater,
            container,
            false
        ).also {
            binding = it
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pads the top by 16 dp converted to pixels, then stretches the sheet to the full display
        // height.
        setPaddingTop(view, DpConverter.dpToPx(16, view.context))
        val layoutParams = view.layoutParams as ViewGroup.LayoutParams
        layoutParams.height = resources.displayMetrics.heightPixels
        view.layoutParams = layoutParams

        // A missing "id" argument throws here. "content" and "name" may be null and show only
        // until loaded data replaces them.
        val id = requireNotNull(requireArguments().getString("id"))
        val binding = requireNotNull(binding)
        binding.rvBoardRules.layoutManager = LinearLayoutManager(requireContext())
        binding.rvCaptains.layoutManager = LinearLayoutManager(requireContext())
        binding.rvWeeklyLeader.layoutManager = LinearLayoutManager(requireContext())

        binding.tvDescription.text = requireArguments().getString("content")
        // Retry repeats the same load with the argument id.
        binding.stateLayout.setOnErrorRetryClick {
            viewModel.loadBoard(id)
        }

        binding.ivWeeklyQuestion.setOnClickListener(this)
        binding.tvName.text = requireArguments().getString("name")
        // With no item animator, flipping a group's collapse state redraws its rows without change
        // animations.
        binding.rvBoardRules.itemAnimator = null
        viewModel.loadBoard(id)
        lifecycleScope.launch {
            viewModel.uiState.collect { uiState ->
                binding.stateLayout.setState(uiState.state)
                uiState.boardDetailData?.let {
                    binding.tvName.text = it.name
                    binding.tvDescription.text = it.description
                    // A new ConcatAdapter is built on each emission. Groups with no rules are
                    // skipped, so indices count only non-empty groups: with A, B (empty) and C,
                    // A's title is 0, its rules 1, C's title 2 and its rules 3.
                    val finalAdapter = ConcatAdapter()
                    it.rules.forEachIndexed { _, rule ->
                        if (rule.rules.isNotEmpty()) {
                            // The index is read before this title is added, so its rule adapter
                            // lands at index+1.
                            finalAdapter.addAdapter(StaticBinderAdapter(
                                R.layout.view_board_detail_rule_title,
                                finalAdapter.adapters.size
                            ) { view ->
                                view.findViewById<TextView>(R.id.tvTitle).text = rule.title
                                val tvCollapse = view.findViewById<TextView>(R.id.tvCollapse)
                                // The toggle appears only if the next rule adapter is collapsible.
                                // In that case it gets the 'more' label, its index as tag for
                                // onClick, and the sheet as listener.
                                val isCollapsedView = (finalAdapter.adapters.getOrNull(
                                    (concatPosition ?: 0) + 1
                                ) as? CollapseRuleAdapter)?.isCollapsible ?: false
                                if (isCollapsedView.not()) {
                                    tvCollapse.visibility = View.GONE
                                } else {
                                    tvCollapse.visibility = View.VISIBLE
                                    tvCollapse.setText(string.common_more)
                                    tvCollapse.tag = concatPosition
                                    tvCollapse.setOnClickListener(this@BoardWikiDetailSheet)
                                }
                            })
                            // Global rule groups start collapsed and can be toggled. Other groups
                            // stay expanded with no toggle.
                            finalAdapter.addAdapter(CollapseRuleAdapter(
                                rule.rules.map { x ->
                                    CollapseRuleItem(x.ruleName, x.description, x.cases)
                                },
                                initialCollapse = rule.isGlobalRules,
                                isCollapsible = rule.isGlobalRules
                            ).apply {
                                setConcatAdapter(finalAdapter)
                            })
                        }
                    }
                    // If no group had rules, the list keeps its previous adapter and visibility.
                    if (finalAdapter.itemCount > 0) {
                        binding.rvBoardRules.visibility = View.VISIBLE
                        binding.rvBoardRules.adapter = finalAdapter
                    }

                    // Created once, then updated by diff on later emissions.
                    if (binding.rvCaptains.adapter == null) {
                        val usersAdapter = UsersAdapter(
                            showFollow = false,
                        ).apply {
                            appendDatas(it.mods)
                        }
                        binding.rvCaptains.adapter = usersAdapter
                    } else {
                        (binding.rvCaptains.adapter as? UsersAdapter)?.refreshWithDiff(it.mods)
                    }
                    binding.tvCaptainsTitle.visibility = if (it.mods.isEmpty()) View.GONE else View.VISIBLE
                    binding.rvCaptains.visibility = if (it.mods.isEmpty()) View.GONE else View.VISIBLE


                    // Same create-once, diff-later pattern. Only the CommunityPost items from the
                    // posts are kept.
                    if (binding.rvWeeklyLeader.adapter == null) {
                        binding.rvWeeklyLeader.adapter = BoardWeeklyLeaderAdapter().apply {
                            appendDatas(uiState.posts.orEmpty().filterIsInstance<CommunityPost>())
                        }
                    } else {
                        (binding.rvWeeklyLeader.adapter as? BoardWeeklyLeaderAdapter)?.refreshWithDiff(
                            uiState.posts?.filterIsInstance<CommunityPost>() ?: return@collect
                        )
                    }
                    // Visibility uses the raw posts list, which includes entries that are not
                    // CommunityPost.
                    binding.layoutWeeklyTitle.visibility =
                        if (uiState.posts.isNullOrEmpty()) View.GONE else View.VISIBLE
                    binding.rvWeeklyLeader.visibility =
                        if (uiState.posts.isNullOrEmpty()) View.GONE else View.VISIBLE

                }
            }
        }
    }

    companion object {
        /**
         * Stores the id, description and name as arguments and shows the sheet under a fixed tag.
         */
        fun show(fm: FragmentManager, boardId: String, desc: String?, boardName: String?) {
            val boardWikiDetailSheet = BoardWikiDetailSheet()
            boardWikiDetailSheet.withArgs {
                putString("id", boardId)
                putString("content", desc)
                putString("name", boardName)
            }
            boardWikiDetailSheet.show(fm, "BoardWikiDetailSheet")
        }
    }
}
