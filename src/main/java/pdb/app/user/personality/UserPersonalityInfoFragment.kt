/*
 * Shows one user's personality-study screen: a top bar with the user's cover image and a tab pager
 * whose tabs depend on whether the viewed user is the signed-in user. The host fragment reads a
 * BasicCoverNameInfo argument stored under "id_cover_name". It builds tab titles and tab ids in
 * matching order and lets TabPagerAttach create one nested pager per tab id, each given the user
 * id as "uid". Each pager wires a RecyclerView to a load-more adapter whose createFlow calls a
 * UserPersonalityInfoViewModel loader, and it collects that view model's list flow into the
 * adapter with refreshWithDiff. Pagers also watch EventBus to patch items in place, and they route
 * item clicks to view-model actions or Router screens.
 */
package pdb.app.user.personality

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R
import pdb.app.base.common.CategoryFilter
import pdb.app.base.common.SortFilterInfo
import pdb.app.base.common.TabPagerAttach
import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseStateFragment
import pdb.app.base.ui.CustomViewAdapter
import pdb.app.base.wigets.PBDTextView
import pdb.app.common.BaseUserFragment
import pdb.app.profilebase.comment.CommentsAdapter
import pdb.app.repo.common.VoteType
import pdb.app.repo.profile.Profile
import pdb.app.user.R.layout
import pdb.app.user.databinding.FragmentUesrDatabaseInfoBinding
import pdb.app.user.databinding.LayoutTotalSortAndListBinding
import pdb.app.wording.R as wording_R
import unnamed.Comment
import unnamed.DensityUtils
import unnamed.DeleteEvent
import unnamed.EditAnalysisBusEvent
import unnamed.EditReplyState
import unnamed.EventBus
import unnamed.GroupType
import unnamed.OnItemClickListener
import unnamed.PeekBarView
import unnamed.SavedEvent
import unnamed.ReplyDeletedEvent
import unnamed.VoteEvent
import unnamed.clipToRoundedOutlineDp
import unnamed.colorOf
import unnamed.getChildAtOrNull
import unnamed.getColorCompat
import unnamed.lazyNone
import unnamed.sortKeyOf
import unnamed.toLoadStateCallback
import unnamed.viewBinding
import unnamed.withArguments

class UserPersonalityInfoFragment : BaseUserFragment<UserPersonalityInfoViewModel>(
    layout.fragment_uesr_database_info,
    UserPersonalityInfoViewModel::class.java,
    true
), View.OnClickListener {
    /**
     * Binds to the content view that stateLayout finds rather than to the fragment root, so the
     * binding reaches views placed inside the state layout.
     */
    private val binding by viewBinding { FragmentUesrDatabaseInfoBinding.bind(stateLayout.findContentView()) }

    /**
     * Only the back button is handled; clicks on any other id fall through and do nothing. This
     * fragment becomes the top bar's listener in onViewCreated.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.nav_back -> requireActivity().finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Wraps the existing appTopBar, giving it the personality-study title and a cover image
        // view that is filled in below.
        val peekBarView = PeekBarView(binding.appTopBar, true, getString(wording_R.string.personality_study))
        // Throws if the argument is missing, so this screen cannot be opened without a
        // BasicCoverNameInfo under "id_cover_name".
        val info = requireNotNull(requireArguments().getParcelable<BasicCoverNameInfo>("id_cover_name"))
        peekBarView.cover.clipToRoundedOutlineDp(-1)
        placeholderRequest.load(info.coverUrl).into(peekBarView.cover)
        binding.appTopBar.setClickListener(this)
        // The replies tab is only shown on the user's own page
        val titles = if (info.id == userContext.userId) {
            arrayOf(
                getString(wording_R.string.common_op),
                getString(wording_R.string.common_replies),
                getString(wording_R.string.common_typing),
            )
        } else {
            arrayOf(
                getString(wording_R.string.common_op),
                getString(wording_R.string.common_typing),
            )
        }
        // Must list ids in the same order and count as titles, because TabPagerAttach pairs them
        // by index. On the user's own page both arrays have 3 entries, and otherwise both have 2
        // with the replies tab left out.
        val tabIds: Array<Int?> = if (info.id == userContext.userId) {
            arrayOf(
                pdb.app.user.R.id.tab_personality_analysis,
                pdb.app.user.R.id.tab_personality_replies,
                pdb.app.user.R.id.tab_personality_typing
            )
        } else {
            arrayOf(
                pdb.app.user.R.id.tab_personality_analysis,
                pdb.app.user.R.id.tab_personality_typing
            )
        }
        val tabPagerBinder = TabPagerAttach(binding.tabLayout, binding.viewPager, titles, tabIds)
        // The creator maps each tab id to a fresh pager carrying the same "uid". Any id without a
        // branch throws, so a new tab id needs a matching branch here.
        tabPagerBinder.bind(this, creator = {
            when (it) {
                pdb.app.user.R.id.tab_personality_analysis -> OPPager().withArguments { putString("uid", info.id) }
                pdb.app.user.R.id.tab_personality_typing -> TypingPager().withArguments { putString("uid", info.id) }
                pdb.app.user.R.id.tab_personality_replies -> ReplyPager().withArguments { putString("uid", info.id) }
                else -> throw RuntimeException("unsupported tab id[$it] for ${UserPersonalityInfoFragment::class.java.name}")
            }
        },
            tabConfig = {
                if (tag == pdb.app.user.R.id.tab_personality_replies) {
                    (this.view.getChildAtOrNull(1) as? TextView)?.apply {
                        // The selected state is listed first, so a selected tab matches it and
                        // gets gray_02 before the second entry applies gray_04.
                        compoundDrawableTintList = ColorStateList(
                            arrayOf(
                                intArrayOf(
                                    android.R.attr.state_selected
                                ),
                                intArrayOf(0)
                            ), intArrayOf(
                                colorOf(R.color.gray_02),
                                colorOf(R.color.gray_04)
                            )
                        )
                        // Puts the lock icon at the end of the replies tab's label, which is taken
                        // as the tab view's child at index 1. If that child is missing or not a
                        // TextView, the tab keeps no icon.
                        setCompoundDrawablesWithIntrinsicBounds(
                            0, 0,
                            R.drawable.ic_locked, 0
                        )
                    }
                }
            })
    }

    /**
     * Pager listing the user's analyses, with a total count and a sort filter.
     */
    class OPPager : BaseStateFragment<UserPersonalityInfoViewModel>(
        layout.layout_total_sort_and_list,
        UserPersonalityInfoViewModel::class.java, true
    ), OnItemClickListener {
        /**
         * Created with the fragment instance rather than the view, so the same adapter and its
         * items are reused if the view is recreated.
         */
        val commentsAdapter: CommentsAdapter =
            CommentsAdapter()

        /**
         * Read lazily on first use, after the arguments are attached; a missing "uid" throws.
         */
        private val userId by lazyNone {
            requireNotNull(requireArguments().getString("uid"))
        }

        private val binding: LayoutTotalSortAndListBinding by viewBinding(
            LayoutTotalSortAndListBinding::bind
        )

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            binding.rvResults.layoutManager = LinearLayoutManager(requireContext())
            // With no item animator, diffs and in-place vote or edit updates apply without
            // animation.
            binding.rvResults.itemAnimator = null
            // Load-more is driven by viewModel.loadOp(userId). When a load reports reset, the list
            // scrolls back to the first item so a new sort starts at the top.
            binding.rvResults.adapter =
                commentsAdapter.withLoadMore(lifecycle, autoFillResult = false, showEmpty = false, stateLayout = stateLayout.toLoadStateCallback {
                    if (it.reset) binding.rvResults.scrollToPosition(0)
                }, createFlow = { viewModel.loadOp(userId) })
            stateLayout.onErrorRetryClick = { commentsAdapter.reset(true) }
            commentsAdapter.callback = this
            launch {
                // Every emitted list is diffed into the adapter, so view-model updates and paging
                // results both go through this collector.
                viewModel.opFlow().collect { commentsAdapter.refreshWithDiff(it) }
            }

            launch {
                viewModel.opTotalFlow().collect {
                    // Shows the total from the view model's separate count flow, independent of
                    // how many items are loaded.
                    binding.tvTotal.text = getString(
                        wording_R.string.x_total, it
                    )
                }
            }

            val sortFilterView = binding.searchFilterView
            // The values 1, 2, 5 and 241 are passed on as-is to CategoryFilter.sortKey; lastSelectedPos
            // = 0 makes the first option the initial sort.
            sortFilterView.setFilters(
                listOf(
                    SortFilterInfo(
                        getString(wording_R.string.common_new),
                        1,
                        listOf(
                            SortFilterInfo(getString(wording_R.string.common_new), 1),
                            SortFilterInfo(getString(wording_R.string.common_top), 2),
                            SortFilterInfo(getString(wording_R.string.common_old), 5),
                            SortFilterInfo(getString(wording_R.string.common_date_edited), 241),
                        ),
                        drawableId = R.drawable.ic_sort_filter,
                        lastSelectedPos = 0,
                        activeColor = requireContext().getColorCompat(R.color.gray_03),
                        activeBgColor = requireContext().getColorCompat(R.color.bg_03),
                    )
                )
            )
            // This assignment replaces the retry handler set earlier. Retry reapplies the sort
            // that is currently selected, using its sub-filter when one is chosen and otherwise
            // the top-level filter, then resets the list.
            stateLayout.onErrorRetryClick = {
                viewModel.setOpFilter(CategoryFilter.sortKey(binding.searchFilterView.getSelectedFilter().let { it.subFilter() ?: it }))
                commentsAdapter.reset(true)
            }
            // Choosing a sort updates the view-model filter first and then retries loading, so the
            // next load uses the new key.
            sortFilterView.onSortFilterClick = {
                viewModel.setOpFilter(CategoryFilter.sortKey(it))
                commentsAdapter.retryLoad()
            }
            launch {
                EventBus.watch {
                    // EditReplyState is applied only when its position is above 0. A
                    // ReplyDeletedEvent with no reply id counts as removal of the analysis itself
                    // and is deleted by its sourceId.
                    when {
                        // Negative positions are ignored, so vote events not tied to a list row
                        // are skipped.
                        it is VoteEvent && it.position >= 0 -> commentsAdapter.applyVote(it)
                        it is EditAnalysisBusEvent -> commentsAdapter.applyCommentEdit(it)
                        (it is EditReplyState) && it.position > 0 -> commentsAdapter.applyCommentEdit(it.comment)
                        // Only saves whose type matches the ANALYSIS group text touch this list.
                        it is SavedEvent && it.type() == GroupType.ANALYSIS.text -> commentsAdapter.applySaved(it)
                        (it is ReplyDeletedEvent) && it.replyId().isNullOrEmpty() -> commentsAdapter.applyDelete(DeleteEvent(it.sourceId, it.position))
                    }
                }
            }
        }

        override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
            // Clicks on rows that are not Comment items are ignored.
            val eh = commentsAdapter.getItem(position) as? Comment ?: return
            when (view.id) {
                pdb.app.profilebase.R.id.ivMore -> viewModel.showMoreMenu(
                    childFragmentManager,
                    commentsAdapter.getItem(position) as? Comment ?: return, view, position
                )

                // An up-voted item goes through voteComment with an up vote, and any other item
                // through voteAnalysis. The null third argument means no reply id, because these
                // rows are analyses.
                pdb.app.profilebase.R.id.ivVote, pdb.app.user.R.id.tvVoteCount -> {
                    // Without a profile id or source id the vote click does nothing.
                    val profileId = eh.profileId() ?: return
                    val sourceId = eh.sourceId() ?: return
                    if (eh.isVoteUp()) {
                        viewModel.voteComment(profileId, sourceId, null, position, VoteType.up())
                    } else {
                        viewModel.voteAnalysis(profileId, sourceId, null, position)
                    }
                }

                // Opens the analysis by the comment's own id; a missing profile id cancels the
                // navigation.
                pdb.app.profilebase.R.id.layoutCommentCell, pdb.app.profilebase.R.id.tvCommentContent ->
                    Router.toAnalysis(eh.id(), eh.profileId() ?: return)
            }
        }
    }

    /**
     * Pager listing the user's replies. It has no sort filter or total, and it only appears on the
     * user's own page.
     */
    class ReplyPager : BaseStateFragment<UserPersonalityInfoViewModel>(
        layout.layout_total_sort_and_list,
        UserPersonalityInfoViewModel::class.java, true
    ), OnItemClickListener {
        private val binding: LayoutTotalSortAndListBinding by viewBinding(
            LayoutTotalSortAndListBinding::bind
        )

        private val userId by lazyNone {
            requireNotNull(requireArguments().getString("uid"))
        }

        val commentsAdapter: CommentsAdapter =
            CommentsAdapter()

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            binding.rvResults.layoutManager = LinearLayoutManager(requireContext())
            // Unlike OPPager, no reset callback is given, so a reload does not scroll back to the
            // top.
            binding.rvResults.adapter = commentsAdapter.withLoadMore(
                lifecycle, autoFillResult = false, showEmpty = false, stateLayout = stateLayout.toLoadStateCallback(),
                createFlow = { viewModel.loadReplies(userId) }
            )
            // Both the total label and the filter are hidden, so the shared layout shows only the
            // list.
            binding.tvTotal.isGone = true
            binding.searchFilterView.isGone = true
            // Retry always resets to the fixed reply filter sortKeyOf(1).
            stateLayout.onErrorRetryClick = {
                viewModel.setReplyFilter(sortKeyOf(1))
                commentsAdapter.reset(true)
            }
            commentsAdapter.callback = this
            launch {
                // Every emitted reply list is diffed into the adapter.
                viewModel.replyFlow().collect { commentsAdapter.refreshWithDiff(it) }
            }
            launch {
                // Handles only deletions that carry a reply id, removing the row keyed by that
                // reply id. This is the reverse of OPPager, which handles deletions without one.
                EventBus.watch {
                    when {
                        (it is ReplyDeletedEvent) && (!it.replyId().isNullOrEmpty()) -> commentsAdapter.applyDelete(DeleteEvent(it.replyId, it.position))
                    }
                }
            }
            launch {
                // Here EditReplyState is applied at any position, while OPPager requires a
                // position above 0.
                EventBus.watch {
                    when {
                        it is VoteEvent && it.position >= 0 -> commentsAdapter.applyVote(it)
                        it is EditAnalysisBusEvent -> commentsAdapter.applyCommentEdit(it)
                        (it is EditReplyState) -> commentsAdapter.applyCommentEdit(it.comment)
                    }
                }
            }
        }

        override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
            val eh = commentsAdapter.getItem(position) as? Comment ?: return
            when (view.id) {
                pdb.app.profilebase.R.id.ivMore -> viewModel.showMoreMenu(
                    childFragmentManager,
                    commentsAdapter.getItem(position) as? Comment ?: return, view, position
                )

                pdb.app.profilebase.R.id.ivVote, pdb.app.user.R.id.tvVoteCount -> {
                    val profileId = eh.profileId() ?: return
                    val sourceId = eh.sourceId() ?: return
                    if (eh.isVoteUp()) {
                        // Passes the reply's own id as the third argument, where OPPager passes
                        // null.
                        viewModel.voteComment(profileId, sourceId, eh.id(), position, VoteType.up())
                    } else {
                        viewModel.voteAnalysis(profileId, sourceId, eh.id(), position)
                    }
                }

                // Rows are replies, so navigation uses the reply's sourceId instead of its id.
                // Either id being missing cancels it.
                pdb.app.profilebase.R.id.layoutCommentCell, pdb.app.profilebase.R.id.tvCommentContent ->
                    Router.toAnalysis(eh.sourceId() ?: return, eh.profileId() ?: return)
            }
        }
    }

    /**
     * Pager listing the user's typing votes, with a hint row above them and a total count.
     */
    class TypingPager : BaseStateFragment<UserPersonalityInfoViewModel>(
        layout.layout_total_sort_and_list,
        UserPersonalityInfoViewModel::class.java, true
    ), OnItemClickListener {
        private val binding: LayoutTotalSortAndListBinding by viewBinding(
            LayoutTotalSortAndListBinding::bind
        )

        private val userId by lazyNone {
            requireNotNull(requireArguments().getString("uid"))
        }

        val typingAdapter = TypingAdapter()

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            binding.rvResults.layoutManager = LinearLayoutManager(requireContext())
            // The wrapped adapter gets an extra CustomViewAdapter at index 0, so the hint row sits
            // before the loaded items.
            binding.rvResults.adapter = typingAdapter.withLoadMore(
                lifecycle, autoFillResult = false, showEmpty = false, stateLayout = stateLayout.toLoadStateCallback(),
                createFlow = { viewModel.loadTyping(userId) }
            ).apply {
                // Hint row shown above the typing list
                addAdapter(
                    0,
                    CustomViewAdapter(
                        colorOf(R.color.content_bg),
                        content = {
                            LinearLayout(requireContext()).also { layout ->
                                val iv = ImageView(requireContext())
                                iv.setImageResource(R.drawable.ic_system_alert)
                                val tv = PBDTextView(requireContext())
                                tv.setTextSize(10f)
                                tv.setText(wording_R.string.activity_typing_time_tips)
                                tv.setTextColor(colorOf(R.color.gray_04))
                                layout.setBackgroundResource(R.color.gray_06)
                                // 4dp is used both as the row's vertical padding and as its outer
                                // top and bottom margins. 5.5dp is both the horizontal padding and
                                // the gap between icon and text.
                                val marginSv = DensityUtils.dpToPx(4, requireContext())
                                val padding = DensityUtils.dpToPx(5.5, requireContext())
                                layout.setPadding(padding, marginSv, padding, marginSv)
                                layout.clipToRoundedOutlineDp(4)
                                layout.gravity = Gravity.CENTER_VERTICAL
                                // The alert icon is a 12dp square.
                                val iconSize = DensityUtils.dpToPx(12, requireContext())
                                layout.addView(iv, LinearLayout.LayoutParams(iconSize, iconSize))
                                layout.addView(tv, LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                                ).apply {
                                    marginStart = padding
                                })
                                // Uses RecyclerView.LayoutParams because this view becomes a list
                                // item directly, inset 12dp on each side.
                                layout.setLayoutParams(RecyclerView.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                                ).apply {
                                    marginStart = DensityUtils.dpToPx(12, requireContext())
                                    // Copies the 12dp start margin set on the line above.
                                    marginEnd = marginStart
                                    topMargin = marginSv
                                    bottomMargin = marginSv
                                })
                            }
                        }
                    ))
            }
            // Retry reloads typing data in the view model, then resets the adapter so paging
            // starts over.
            stateLayout.onErrorRetryClick = {
                viewModel.reloadTyping()
                typingAdapter.reset(true)
            }
            typingAdapter.callback = this
            launch {
                viewModel.typingFlow().collect { typingAdapter.refreshWithDiff(it) }
            }
            launch {
                viewModel.typingTotalFlow().collect {
                    binding.tvTotal.text = getString(
                        wording_R.string.x_total, it
                    )
                }
            }
            // Only the filter is hidden; the total stays visible and is filled by the collector
            // above.
            binding.searchFilterView.isGone = true
        }

        override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
            // Any click on a row opens the profile whose id the clicked item carries.
            Router.toProfile((typingAdapter.getItem(position) as Profile).id)
        }
    }
}
