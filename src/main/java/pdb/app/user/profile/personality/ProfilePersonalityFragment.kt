/*
 * Shows one profile's paged feed of comment items in a RecyclerView, with a sort filter bar,
 * pull-to-refresh and load-more. onViewCreated wires the list, filter bar and refresh layout,
 * binds the profile in the view model, then collects its paging state into CommentsAdapter with a
 * diff. A sort choice goes from the filter view through onSortFilterSelected to
 * viewModel.changeSort and then to an adapter retry. Items also arrive from the shared
 * ProfileShareState analysis flow, and EventBus deletes, edits and votes patch the adapter in
 * place. The host drives filter visibility and scroll-to-top through FilterHost, and gets drag and
 * idle state back as "ListScrolling" fragment results.
 */
package pdb.app.user.profile.personality

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R
import pdb.app.base.common.SortFilterInfo
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseStateFragment
import pdb.app.base.ui.EmptySpaceAdapter
import pdb.app.common.UserContext
import pdb.app.profilebase.ProfileShareState
import pdb.app.profilebase.comment.CommentsAdapter
import pdb.app.user.R as UserR
import pdb.app.user.databinding.FragmentProfilePersonalityBinding
import pdb.app.user.profile.ProfileDetailViewModel
import pdb.app.wording.R as WordingR
import unnamed.EventBus
import pdb.app.base.common.CategoryFilter
import unnamed.Comment
import unnamed.DeleteEvent
import unnamed.EditAnalysisBusEvent
import unnamed.ReplyDeletedEvent
import unnamed.VoteEvent
import unnamed.FilterHost
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.ResultItem
import unnamed.SortFilterListener
import unnamed.colorOf
import unnamed.dp2px
import unnamed.toLoadStateCallback
import unnamed.viewBinding
import unnamed.withAlpha

class ProfilePersonalityFragment :
    BaseStateFragment<ProfilePersonalityViewModel>(
        UserR.layout.fragment_profile_personality,
        ProfilePersonalityViewModel::class.java
    ), OnItemClickListener, FilterHost, SortFilterListener {

    /**
     * Holds the requested visibility so a call made before the view exists still takes effect,
     * because onViewCreated reapplies it as its last step.
     */
    private var filterVisible = false

    /**
     * Views are touched only while the fragment has a view; otherwise the value just waits in
     * filterVisible. Pull-to-refresh is on exactly when the filter bar is shown.
     */
    override fun setFilterVisible(visible: Boolean) {
        this.filterVisible = visible
        if (view != null) {
            binding.searchFilterView.visibility = if (visible) View.VISIBLE else View.GONE
            binding.refreshLayout.setEnableRefresh(visible)
        }
    }

    override fun scrollListToTop() {
        // binding reads the fragment's view, so a host call made while there is no view must
        // return early.
        if (view == null) return
        binding.rvPersonalityFeeds.scrollToPosition(0)
    }

    private val binding by viewBinding { FragmentProfilePersonalityBinding.bind(stateLayout.findContentView()) }

    /**
     * Lazy on the fragment, so one adapter is made per fragment instance and is reused if the view
     * is recreated. Its background is content_bg at 80% alpha.
     */
    private val commentsAdapter: CommentsAdapter by lazy {
        CommentsAdapter(
            bgColor = withAlpha(colorOf(R.color.content_bg), 0.8f)
        )
    }

    /**
     * Throws if the argument is missing; newInstance is where it is stored under KEY_ID.
     */
    private val profileId: String by lazy {
        requireNotNull(requireArguments().getString(KEY_ID))
    }

    /**
     * Read again on every access. If the shared ProfileShareState has a null selectedIndex, the
     * solid_white_35 color is used instead.
     */
    private val highlightColor: Int
        get() = (getViewModel(ProfileShareState::class.java, true) as ProfileShareState)
            .selectedIndex ?: colorOf(R.color.solid_white_35)

    /**
     * Turns the chosen option into sort and time-range keys and restarts loading. For example, id
     * 2 with a sub option takes sortKey of that sub option, while id 2 without one, or id 1, falls
     * back to timeRangeKey(100).
     */
    private fun onSortFilterSelected(option: CategoryFilter) {
        val sort = CategoryFilter.sortKey(option)
        // Only "top" carries a time range from its sub option
        val timeRange = if (option.id() == 2) {
            option.subFilter()?.let { CategoryFilter.sortKey(it) } ?: CategoryFilter.timeRangeKey(100)
        } else {
            CategoryFilter.timeRangeKey(100)
        }
        // The sort is changed before the adapter retries, so the retried load starts once the view
        // model holds the new keys.
        viewModel.changeSort(sort, timeRange)
        commentsAdapter.retryLoad()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.rvPersonalityFeeds.layoutManager = LinearLayoutManager(requireContext())
        // Routes adapter clicks to onItemClick below.
        commentsAdapter.callback = this@ProfilePersonalityFragment

        // Of these entries, only id 2 carries time sub filters, which matches the id check in
        // onSortFilterSelected. The id 6 entry groups 6, 7 and 8 as sub options behind an icon.
        binding.searchFilterView.setFilters(
            listOf(
                SortFilterInfo(
                    getString(WordingR.string.common_new),
                    1
                ),
                SortFilterInfo(
                    getString(WordingR.string.common_top),
                    2,
                    CategoryFilter.timeFilters(requireContext())
                ),
                SortFilterInfo(
                    "\uD83C\uDFC6 ${getString(WordingR.string.awarded)}",
                    11
                ),
                SortFilterInfo(
                    getString(WordingR.string.common_more),
                    6,
                    listOf(
                        SortFilterInfo(
                            getString(WordingR.string.common_best),
                            6
                        ),
                        SortFilterInfo(
                            getString(WordingR.string.common_debate),
                            7
                        ),
                        SortFilterInfo(
                            getString(WordingR.string.common_mime),
                            8
                        )
                    ),
                    drawableId = R.drawable.ic_sort_filter
                )
            )
        )

        binding.rvPersonalityFeeds.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // runCatching drops any exception from sending the result, such as
                // parentFragmentManager throwing when the fragment is not attached to a manager.
                // Settling states are ignored, so only drag and idle are reported.
                runCatching {
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> parentFragmentManager.setFragmentResult(
                            "ListScrolling",
                            Bundle().apply { putBoolean("isScrolling", false) }
                        )

                        RecyclerView.SCROLL_STATE_DRAGGING -> parentFragmentManager.setFragmentResult(
                            "ListScrolling",
                            Bundle().apply { putBoolean("isScrolling", true) }
                        )
                    }
                }
            }
        })

        binding.searchFilterView.onSortFilterClick = {
            onSortFilterSelected(it)
        }

        binding.refreshLayout.setOnRefreshListener {
            // Pull-to-refresh reloads with whatever filter is selected now, using the same path as
            // a tap on the filter.
            onSortFilterSelected(binding.searchFilterView.getSelectedFilter())
        }

        binding.stateLayout.setOnErrorRetryClick {
            // Resets the adapter so loading starts again after an error.
            commentsAdapter.reset(true)
        }

        // The profile is bound before the load-more wrapper is built, because the wrapper's
        // createFlow calls viewModel.loadMore.
        viewModel.bindProfile(profileId)
        val concatAdapter = commentsAdapter.withLoadMore(
            lifecycle = lifecycle,
            showEmptyView = false,
            showErrorView = false,
            autoFillResult = false,
            stateLayout = binding.stateLayout.toLoadStateCallback(showEmpty = false) {
                // Ends the refresh spinner on any state other than LOADING, whether that is a
                // success or an error.
                if (it.loadState != LoadState.LOADING) {
                    binding.refreshLayout.finishRefresh()
                }

                if (it.reset) {
                    binding.rvPersonalityFeeds.scrollToPosition(0)
                }
            },
            createFlow = {
                viewModel.loadMore()
            }
        )
        // Adds 200dp of trailing space after the feed, converted to pixels for this context.
        concatAdapter.addAdapter(EmptySpaceAdapter(1, dp2px(200, requireContext())))
        binding.rvPersonalityFeeds.adapter = concatAdapter

        launch {
            viewModel.pagingState().collect {
                // itemCount is read before the diff is applied. So the list scrolls on a reset, or
                // when the adapter held 0 rows and the first non-empty page arrives, but not when
                // a later page is added to existing rows.
                val shouldScrollToTop =
                    it.reset || (commentsAdapter.itemCount <= 0 && it.getItemsOrEmpty().isNotEmpty())

                // Only ResultItem entries reach the adapter; other item types in the paging state
                // are dropped.
                commentsAdapter.refreshWithDiff(it.getItemsOrEmpty().filterIsInstance<ResultItem>())
                if (shouldScrollToTop) {
                    binding.rvPersonalityFeeds.scrollToPosition(0)
                }

                if (it.reset) {
                    // After a reset, the first row is rebound as well.
                    commentsAdapter.notifyItemChanged(0)
                }
            }
        }

        viewModel.loadProfile(profileId)
        launch {
            val profileShareState = getViewModel(ProfileShareState::class.java, true) as ProfileShareState
            profileShareState.analysisFlow.collect {
                // Null emissions are skipped, and each non-null analysis is placed at the top of
                // the list.
                it ?: return@collect
                commentsAdapter.prependItems(listOf(it))
            }
        }

        launch {
            EventBus.watch {
                when {
                    // Matches only top-level replies (empty or null parentId) on this profile.
                    // Each one removes the row and lowers the view model's reply count by one.
                    it is ReplyDeletedEvent && it.profileId() == profileId && it.parentId.isNullOrEmpty() -> {
                        commentsAdapter.applyDelete(DeleteEvent(it.sourceId, it.position))
                        viewModel.addReplyCount(-1)
                    }

                    it is EditAnalysisBusEvent && it.profileId == profileId -> {
                        commentsAdapter.applyCommentEdit(it)
                    }

                    // This filters by event type only, not by profileId, so any analysis vote
                    // reaches the adapter.
                    it is VoteEvent -> {
                        commentsAdapter.applyVote(it)
                    }
                }
            }
        }

        // Applies visibility requested before the view existed.
        setFilterVisible(filterVisible)
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        if (adapter !is CommentsAdapter) return
        // Clicks from other adapters, or on rows that are not a Comment, are ignored.
        val comment = adapter.getItem(position) as? Comment ?: return
        when (view.id) {
            pdb.app.profilebase.R.id.layoutCommentCell,
            pdb.app.profilebase.R.id.tvCommentContent -> {
                Router.toAnalysis(
                    id = comment.id(),
                    profileId = profileId,
                    primaryColor = highlightColor
                )
            }

            pdb.app.profilebase.R.id.ivVote,
            UserR.id.tvVoteCount,
            UserR.id.layoutPersonalityFeed -> {
            }

            pdb.app.profilebase.R.id.ivMore -> {
                val isPin = comment.isPin()
                // Moderators and the contributor of a PDB page get the pin state
                val isModerator = UserContext.getOrRestoreContext().ensureUserInfo().value
                    ?.roleBadges()
                    ?.firstOrNull { it.type == "mod" }
                    ?.let { badge ->
                        (((badge.dataMap?.get("modType") as? Number)?.toInt() ?: 0) and 1) != 0
                    } == true
                // Because of ||, the profile lookup runs only for non-moderators.
                val fromProfile = isModerator || run {
                    val profileData = (getViewModel(ProfileDetailViewModel::class.java, true) as ProfileDetailViewModel)
                        .profileDataFlow
                        .value
                        .result
                        ?.profile
                    // Gives false when no profile data is loaded yet.
                    profileData?.isPDBPage == true && UserContext.isCurrentUser(
                        profileData.contributor?.id
                    )
                }
                // The menu gets the real pin state only when fromProfile is true; everyone else
                // gets null.
                viewModel.showMoreMenu(
                    childFragmentManager,
                    comment,
                    view,
                    position,
                    isPin = if (fromProfile) isPin else null
                )
            }

            pdb.app.profilebase.R.id.ivComment,
            UserR.id.tvCommentCount -> {
                Router.toAnalysis(
                    id = comment.id(),
                    profileId = profileId,
                    primaryColor = highlightColor
                )
            }

            pdb.app.profilebase.R.id.tvAwardJumpSort -> {
                // Selects the filter bar entry with id 11, the same id as the awarded filter built
                // in onViewCreated, although this label comes from the award string.
                binding.searchFilterView.selectFilter(
                    SortFilterInfo(
                        getString(WordingR.string.award),
                        11
                    )
                )
            }
        }
    }

    companion object {
        private const val KEY_ID = "id"

        /**
         * Stores the profile id under KEY_ID, which the lazy profileId reads back.
         */
        fun newInstance(profileId: String): ProfilePersonalityFragment {
            val bundle = Bundle()
            bundle.putString(KEY_ID, profileId)
            return ProfilePersonalityFragment().apply {
                arguments = bundle
            }
        }
    }
}
