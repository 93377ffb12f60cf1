/*
 * Shows one user's moments as a paged list, with a MomentsAdapter wrapped for load-more in the
 * RecyclerView and, for the current user, an extra header row that opens post creation. Data comes
 * from the view model: screenStateFlow sends page states that drive the state layout and the list
 * contents, while uiState sends vote results into the adapter. In the other direction, the
 * fragment sends loads, votes, hides, deletes and edits to the view model. Item clicks go to one
 * handler that opens a per-moment menu or toggles votes, and media pickers registered as fields
 * start post creation with the first picked item.
 */
package pdb.app.user

import android.os.Bundle
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import github.leavesczy.matisse.MatisseContract
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.R as BaseR
import pdb.app.base.common.PickImages
import pdb.app.base.router.BasicCoverNameInfo
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.failed
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.CustomViewAdapter
import app.base.ui.popup.MenuPopup
import app.base.ui.popup.MenuPopup.MenuItem
import pdb.app.base.wigets.EmptyView
import pdb.app.base.wigets.LoadStatusView
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserFragment
import pdb.app.common.UserContext
import pdb.app.profilebase.post.SharePostCommentViewModel
import pdb.app.repo.common.VoteType
import pdb.app.repo.post.Post
import pdb.app.repo.user.Moment
import pdb.app.user.databinding.FragmentUserMomentsTabBinding
import pdb.app.user.moments.MomentsAdapter
import pdb.app.wording.R as WordingR
import unnamed.AppAlertDialog
import unnamed.EventBusPoster
import unnamed.PostRemovedEvent
import unnamed.FontWeight
import unnamed.FragmentViewBindingDelegate
import unnamed.OnItemChildClickListener
import unnamed.OnItemClickListener
import unnamed.EditReplyState
import unnamed.UpdatePostBusEvent
import unnamed.collectWithFirst
import unnamed.clipToRoundedOutlineDp
import github.leavesczy.matisse.Matisse
import unnamed.dp
import unnamed.dpToPx
import unnamed.getColor
import unnamed.mapTo
import unnamed.onChanged
import unnamed.onChangedOrFirst
import unnamed.getColorCompat
import unnamed.launchInLifecycle
import unnamed.LoadState

/**
 * Gets HomeUserProfileViewModel through BaseUserFragment and receives list clicks by being set as
 * the adapter's callback; both click interfaces end in onItemChildClick.
 */
class UserMomentsTabFragment :
    BaseUserFragment<HomeUserProfileViewModel>(
        R.layout.fragment_user_moments_tab,
        HomeUserProfileViewModel::class.java,
        true
    ),
    OnItemClickListener,
    OnItemChildClickListener {
    companion object {
        /**
         * Stores uid and tag in the arguments bundle; userId and onViewCreated read them back
         * under the same keys, so the keys must stay in step.
         */
        fun newInstance(uid: String, tag: Int): UserMomentsTabFragment {
            return UserMomentsTabFragment().apply {
                arguments = bundleOf("uid" to uid, "tag" to tag)
            }
        }
    }

    /**
     * Read lazily, after the arguments exist; the non-null assertion throws if the fragment was
     * created without a "uid" string, for example without newInstance.
     */
    private val userId by lazy {
        requireArguments().getString("uid")!!
    }

    // The root may be a StateLayout wrapping the actual content view.
    private val binding by FragmentViewBindingDelegate { fragment ->
        val root = fragment.requireView()
        // When the root is a StateLayout, its content view is bound; if it has none, binding falls
        // back to the root itself.
        if (root is StateLayout) {
            FragmentUserMomentsTabBinding.bind(root.findContentView() ?: fragment.requireView())
        } else {
            FragmentUserMomentsTabBinding.bind(fragment.requireView())
        }
    }

    /**
     * Lets onRefresh and the click handlers reach the adapter built in onViewCreated; while it is
     * null those calls do nothing.
     */
    private var listAdapter: MomentsAdapter? = null

    override fun onRefresh() {
        // Does nothing until onViewCreated has set listAdapter.
        listAdapter?.requestLoad(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val uid = userId
        val tag = requireArguments().getInt("tag")
        // The same current-user check also picks the empty-state hint and decides whether the
        // add-moment header is inserted.
        val isMine = UserContext.isCurrentUser(uid)
        val momentsAdapter = MomentsAdapter(isMine, tag)

        val emptyView = EmptyView(requireContext()).apply {
            setText(
                if (UserContext.isCurrentUser(uid)) {
                    getString(WordingR.string.user_moment_empty_mine_hint)
                } else {
                    getString(WordingR.string.user_moment_empty_others_hint)
                }
            )
            // action may be null; when present, the empty view's button opens the media picker
            // rather than the create-post screen.
            action?.setOnClickListener { view ->
                onAddMomentClick(view)
            }
        }
        // Footer end marker off and empty view on, using emptyView; an error retry asks the
        // adapter to retry its load.
        val loadStatusView = LoadStatusView(
            requireContext(),
            enableFooterEnd = false,
            enableEmptyView = true,
            providerEmptyView = emptyView,
        ).apply {
            onErrorRetryClick = {
                momentsAdapter.retryLoad()
            }
        }
        // Header row for the current user only; tapping it opens the create-post screen directly,
        // with no picked media.
        val addMomentView = PBDTextView(requireContext()).apply {
            textSize = 14f
            minHeight = 40.dp
            setFontWeight(FontWeight.SemiBold)
            gravity = Gravity.CENTER
            clipToRoundedOutlineDp(8)
            setTextColor(context.getColorCompat(BaseR.color.gray_02))
            setBackgroundResource(BaseR.color.bg_04)
            val horizontalPadding = 16.dp
            updatePadding(
                left = horizontalPadding,
                right = horizontalPadding,
                top = 12.dp,
                bottom = 12.dp,
            )
            setText(WordingR.string.user_moment_post_action)
            // Full width, wrapping its height, with a 12dp margin on every side.
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.END
                val margin = 12.dp
                marginStart = margin
                marginEnd = margin
                topMargin = margin
                bottomMargin = margin
            }
            setOnClickListener {
                onCreatePostClick(it)
            }
        }

        // Assigned before the callback and the RecyclerView adapter are set, so clicks can already
        // find the adapter.
        listAdapter = momentsAdapter

        momentsAdapter.callback = this

        binding.rvContent.layoutManager = LinearLayoutManager(requireContext())

        // withLoadMore returns a concat adapter that wraps the moments adapter and the load status
        // view and is tied to the view lifecycle. Each load request calls loadMoments with the uid
        // captured here and that request's needReset flag.
        val concatHeader = momentsAdapter.withLoadMore(
            viewLifecycleOwner.lifecycle,
            autoFillResult = false,
            loadStatusView = loadStatusView,
            loadMore = { viewModel.loadMoments(uid, it.needReset) },
        )

        // Index 0 puts the add-moment header above the moments; for other users the concat adapter
        // holds only the list and the load status.
        if (UserContext.isCurrentUser(userId))
            concatHeader.addAdapter(0, CustomViewAdapter { addMomentView })
        binding.rvContent.adapter = concatHeader

        // With collectLatest a newer state cancels work on the older one; only a non-null
        // likeVoteOp reaches the adapter, so vote results are applied without resubmitting the
        // list.
        launchInLifecycle {
            viewModel.uiState.collectLatest { state ->
                state.likeVoteOp?.let { momentsAdapter.updateLikeVote(it) }
            }
        }
        launchInLifecycle {
            // collectWithFirst flags the first emission, so onChangedOrFirst runs the block for
            // the initial state even when momentsState has not changed.
            viewModel.screenStateFlow.collectWithFirst { state, isFirst ->
                state.momentsState.onChangedOrFirst(isFirst) { pageState ->
                    val scrollToTop = momentsAdapter.itemCount <= 0 ||
                        pageState?.isFirstPage == true
                    // The full-screen loading state appears only for a load while the list is
                    // empty; every other case clears it. scrollToTop is taken before the submit:
                    // with 5 rows and a non-first page it is false, and after a refresh whose
                    // first page arrives it is true.
                    if (pageState?.state == LoadState.LOADING && momentsAdapter.itemCount <= 0) {
                        stateLayout.setState(LoadState.LOADING)
                    } else {
                        stateLayout.setState(LoadState.NONE)
                    }
                    pageState?.loadedPosts?.let { items ->
                        momentsAdapter.submitListWithCallback(items) {
                            // The commit callback can run after the view is destroyed, so the view
                            // check guards the binding access.
                            if (scrollToTop && this@UserMomentsTabFragment.view != null) {
                                binding.rvContent.scrollToPosition(0)
                            }
                        }
                    }
                }
                // irlContentBlock carries a temp id; after a change, a non-empty value opens the
                // block dialog for it, and an empty one is ignored.
                state.irlContentBlock.onChanged {
                    if (isNotEmpty()) {
                        showBlockDialog(this)
                    }
                }
            }
        }
        launchInLifecycle {
            // Removed posts are passed to the view model, title updates go straight to the
            // adapter, and any other event type is ignored.
            EventBusPoster.watch {
                when (it) {
                    is PostRemovedEvent -> {
                        viewModel.removeMomentOfPost(it.postId)
                    }

                    is UpdatePostBusEvent -> {
                        momentsAdapter.onTitleUpdated(it)
                    }
                }
            }
        }
    }

    /**
     * Only clicks from a MomentsAdapter are handled. The view id picks the action, and position
     * indexes listAdapter, which is that same adapter.
     */
    override fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        when (adapter) {
            is MomentsAdapter -> {
                when (view.id) {
                    // The feed more button, the removed-resource label and the profile-base more
                    // icon all open the same menu.
                    R.id.ivFeedMore, R.id.tvResourceRemoved, pdb.app.profilebase.R.id.ivMore -> {
                        listAdapter?.getItem(position)?.let { moment ->
                            showMomentMenu(moment, view, position)
                        }
                    }

                    // Up-vote toggle: if the post already holds an up vote it is cancelled,
                    // otherwise an up vote is sent, with the row position passed along. A null
                    // target skips the vote.
                    pdb.app.profilebase.R.id.ivVote, pdb.app.profilebase.R.id.tvVoteCount -> {
                        listAdapter?.getItem(position)?.let { item ->
                            (item.requireTarget() as Post?)?.let { post ->
                                if (post.isVoteUp()) {
                                    viewModel.cancelVote(
                                        post.boardId(),
                                        post.id(),
                                        null,
                                        position,
                                        VoteType.UP,
                                    )
                                } else {
                                    viewModel.vote(
                                        post.boardId(),
                                        post.id(),
                                        null,
                                        position,
                                        VoteType.UP
                                    )
                                }
                            }
                        }
                    }

                    // The same toggle for down votes: an existing down vote is cancelled,
                    // otherwise a down vote is sent.
                    pdb.app.common.R.id.ivDownVote, pdb.app.common.R.id.tvDownVoteCount -> {
                        listAdapter?.getItem(position)?.let { item ->
                            (item.requireTarget() as Post?)?.let { post ->
                                if (post.isVoteDown()) {
                                    viewModel.cancelVote(
                                        post.boardId(),
                                        post.id(),
                                        null,
                                        position,
                                        VoteType.DOWN,
                                    )
                                } else {
                                    viewModel.vote(
                                        post.boardId(),
                                        post.id(),
                                        null,
                                        position,
                                        VoteType.DOWN
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // Whole-item clicks reuse the child-click handler with the clicked view, so they act only
        // when that view's id matches one handled there.
        onItemChildClick(adapter, view, position)
    }

    /**
     * The replace action launches the media picker and records tempId. The second action reuses
     * the common_share id for opening the community guideline.
     */
    private fun showBlockDialog(tempId: String) {
        AppAlertDialog(
            requireContext(),
            getString(WordingR.string.irl_content_block_title),
            getString(WordingR.string.irl_content_block_content),
        ) {
            onBlockDialogClick(tempId, it)
        }.addActionsArray(
            arrayOf(
                AppAlertDialog.AlertAction(
                    BaseR.id.common_replace,
                    getString(WordingR.string.common_replace),
                ),
                AppAlertDialog.AlertAction(
                    BaseR.id.common_share,
                    getString(WordingR.string.irl_read_community_guideline),
                ),
            ),
            false,
        ).show()
    }

    private fun showMomentMenu(moment: Moment, view: View, position: Int) {
        val items = mutableListOf<MenuItem>()
        // The clicked view may carry another view in its tag to anchor the popup; otherwise the
        // popup anchors to the clicked view.
        val showUV = view.tag as? View ?: view
        items.add(
            MenuItem(
                BaseR.id.common_hide,
                getString(WordingR.string.user_remove_from_moments),
                BaseR.drawable.ic_eye_hide,
                getColor(BaseR.color.gray_01),
            )
        )
        // items already holds the hide entry here, so this argument is always 1dp, for both edit
        // and delete.
        items.add(
            MenuItem(
                BaseR.id.common_edit,
                getString(WordingR.string.common_edit),
                BaseR.drawable.ic_edit_with_bound,
                getColor(BaseR.color.gray_01),
                if (items.isNotEmpty()) 1.dpToPx(requireContext()) else 0,
            )
        )
        items.add(
            MenuItem(
                BaseR.id.common_delete,
                getString(WordingR.string.common_delete),
                BaseR.drawable.ic_delete_bin,
                getColor(BaseR.color.sematic_error),
                if (items.isNotEmpty()) 1.dpToPx(requireContext()) else 0,
            )
        )
        val menuPopup = MenuPopup(requireContext()).showMenuList(items, gravity = Gravity.END) {
            onMomentMenuClick(moment, position, it)
        }

        // A tagged anchor shifts the popup by -16dp horizontally and by the anchor's measured
        // height minus 36dp upward; a 100dp-high anchor gives a y offset of -64dp.
        if (showUV != view) {
            menuPopup.showAnchored(
                showUV,
                (-16).dp,
                -showUV.measuredHeight + 36.dp,
            )
        } else {
            menuPopup.showAnchored(showUV)
        }
    }

    /**
     * view is the chosen menu row, and its id matches one of the ids given to the menu items.
     */
    private fun onMomentMenuClick(moment: Moment, position: Int, view: View) {
        when (view.id) {
            BaseR.id.common_hide -> {
                // Hide sends only the user id and the moment id; delete is the action that passes
                // the post.
                viewModel.hideMoment(userId, moment.id)
            }

            BaseR.id.common_delete -> {
                // A moment with a null target skips the confirmation dialog entirely.
                val comment = moment.requireTarget() as Post? ?: return
                // 删除提示
                val context = requireContext()
                AppAlertDialog(
                    context,
                    context.getString(WordingR.string.alert_prceed_deleted),
                    context.getString(WordingR.string.alert_proceed_delete_content),
                ) {
                    // Only the delete action continues; cancel matches nothing in
                    // onDeleteMomentClick.
                    onDeleteMomentClick(comment, position, moment, it)
                }.addActionsArray(
                    arrayOf(
                        AppAlertDialog.AlertAction(
                            BaseR.id.common_cancel,
                            context.getString(WordingR.string.common_cancel),
                        ),
                        AppAlertDialog.AlertAction(
                            BaseR.id.common_delete,
                            context.getString(WordingR.string.common_delete),
                            context.getColorCompat(BaseR.color.sematic_error),
                        ),
                    )
                ).show()
            }

            BaseR.id.common_edit -> {
                val post = moment.requireTarget() as Post? ?: return

                // isBanned may be null; only an explicit true blocks editing, with a failure
                // toast.
                if (post.board().isBanned() == true) {
                    AppToast.failed(getString(WordingR.string.board_can_not_reply_of_banned))
                    return
                }
                // Replies are edited in place by sending an EditReplyState with the row position
                // to a SharePostCommentViewModel; top-level posts open the update-post screen with
                // their current content.
                if (post.isReply()) {
                    (getViewModel(SharePostCommentViewModel::class.java, true) as SharePostCommentViewModel)
                        .updateState(EditReplyState(post, position))
                } else {
                    // Board name and cover come from the nested board first and fall back to the
                    // post's own fields, and a missing name becomes an empty string. Images and
                    // audios are copied into ArrayLists of Parcelable, and image posting defaults
                    // to false when unknown.
                    Router.toUpdatePost(
                        BasicCoverNameInfo(
                            post.boardId(),
                            post.board().name() ?: post.boardName() ?: "",
                            post.board().coverUrl() ?: post.boardCoverUrl()
                        ),
                        post.id(),
                        post.title(),
                        post.content(),
                        post.postImages()?.mapTo { ArrayList<Parcelable>(this) },
                        post.audios()?.mapTo { ArrayList<Parcelable>(this) },
                        post.board().canPostImage ?: false,
                        post.functionList()?.let { ArrayList(it) },
                    )
                }
            }
        }
    }


    /**
     * Ignores every action except delete; the view model gets the post, its row position, the user
     * id and the moment id.
     */
    private fun onDeleteMomentClick(comment: Post, position: Int, moment: Moment, view: View) {
        when (view.id) {
            BaseR.id.common_delete -> {
                viewModel.deleteMoment(comment, position, userId, moment.id)
            }
        }
    }

    private fun onBlockDialogClick(tempId: String, view: View) {
        // Replace opens the picker and stores tempId in pendingTempId. The guideline action routes
        // to the configured link, or to a built-in fallback when the config has none.
        if (view.id == BaseR.id.common_replace) {
            pickMediaLauncher.launch(Matisse())
            pendingTempId = tempId
        } else if (view.id == BaseR.id.common_share) {
            Router.tryRoute(
                userContext.userConfigState.value.urlConfig?.communityGuideLineLink
                    ?: "https://app.example/rules_guidelines"
            )
        }
    }

    /**
     * The picker result handler below turns the first picked item into a moment post.
     */
    private fun onAddMomentClick(view: View) {
        pickMediaLauncher.launch(Matisse())
    }

    private fun onCreatePostClick(view: View) {
        Router.toCreatePost(null, false, null, null)
    }

    /**
     * Registered in a field initializer, so registration happens before the fragment starts, as
     * the activity result API requires. An empty result, such as a cancelled pick, does nothing;
     * otherwise only the first item's uri is passed with the "moment_post" source.
     */
    private val pickMediaLauncher = registerForActivityResult(MatisseContract()) { medias ->
        if (medias.isNotEmpty()) {
            val first = medias.first()
            Router.toCreatePost(null, null, null, null, first.uri, "moment_post")
        }
    }

    /**
     * Same flow through PickImages: the result may be null or empty, and only the first uri is
     * used.
     */
    private val pickImagesLauncher = registerForActivityResult(
        PickImages()
    ) { imageUris ->
        val first = imageUris?.firstOrNull()
        if (first != null) {
            Router.toCreatePost(
                null,
                null,
                null,
                null,
                first,
                "moment_post",
            )
        }
    }

    /**
     * Set when the block dialog's replace action launches the picker.
     */
    private var pendingTempId: String? = null
}
