/*
 * Shows the users online for one source, named by the "sourceType" and "id" arguments, under a
 * collapsing header with cover, titles and a description link. The view model's state flow drives
 * both the header and the list, and paging asks the view model for more users through loadUsers.
 * Relation-change events from the EventBus refresh the rows' follow states. Tapping the source
 * bubble opens a full-screen bubble overlay, which is built on first use and sends through the
 * view model. Row follow taps either emit a view-model event or call followUser directly.
 */
package pdb.app.profilebase.onlines

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.doOnPreDraw
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.R as BaseR
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseFragment
import pdb.app.base.wigets.LoadStatusView
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.UserFollowStateView
import pdb.app.common.UserContext
import pdb.app.profilebase.R
import pdb.app.profilebase.UsersAdapter
import pdb.app.profilebase.databinding.FragmentOnlineUsersDetailBinding
import pdb.app.profilebase.widgets.HappyBubbleView
import unnamed.EventBus
import unnamed.LoadingView
import unnamed.OnItemClickListener
import unnamed.RelationChangedEvent
import unnamed.OnlineSource
import unnamed.ViewBindingProperty
import unnamed.animateOnScrollState
import unnamed.clipToCircle
import unnamed.consumeIfChangedOrReady
import unnamed.enableAfterDelay
import unnamed.enableBarBehavior
import unnamed.findBarBehavior
import unnamed.followUser
import unnamed.setBarOffset
import unnamed.setTextAndVisibility
import unnamed.launchInScope
import unnamed.behavior
import pdb.app.base.common.NestedContentBarScrollBehavior

class OnlineUsersDetailFragment
    : BaseFragment<OnlineUsersDetailViewModel>(
    R.layout.fragment_online_users_detail,
    OnlineUsersDetailViewModel::class.java,
    true,
), View.OnClickListener, OnItemClickListener {
    // If the root is a StateLayout, the binding attaches to its content view; otherwise it
    // attaches to the root itself.
    private val binding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        val contentView = (root as? StateLayout)?.findContentView() ?: fragment.requireView()
        FragmentOnlineUsersDetailBinding.bind(contentView)
    }
    // Stays null until happyBubbleView is first read, which then creates and caches the overlay.
    private var _happyBubbleView: HappyBubbleView? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            BaseR.id.nav_back -> {
                activity?.finish()
            }

            R.id.tvListTitle -> {
                // Routes the current header's descLink; nothing happens while the header info or
                // its link is null.
                viewModel.state.value.headerInfo.value?.descLink?.also {
                    Router.tryRoute(it)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.barContent.setBarOffset()
        (binding.rvUsers.behavior as? NestedContentBarScrollBehavior)?.bindPullListener(viewLifecycleOwner.lifecycle) {
            // Fades the bar content as the list is pulled, so a pull value of 0.25 gives an alpha
            // of 0.75.
            binding.barContent.alpha = 1 - it
        }
        binding.appTopBar.setClickListener(this)
        binding.ivCover.clipToCircle()
        binding.stateLayout.addStateViews(binding.barContent, binding.rvUsers)
        binding.rvUsers.layoutManager = LinearLayoutManager(requireContext())
        binding.appTopBar.attachBelowBar(binding.ivCover, 53)
        binding.ivCover.setOnClickListener(this)
        binding.tvListTitle.setOnClickListener(this)
        // Runs once before the next draw, when measured heights exist: a 2000px root with a 200px
        // top bar gives an 1800px list.
        binding.rvUsers.doOnPreDraw {
            // Make the list fill the space below the top bar
            binding.rvUsers.updateLayoutParams { height = binding.root.measuredHeight - binding.appTopBar.measuredHeight }
        }

        // Both arguments are required; if either is missing the activity finishes and no adapter,
        // collector or listener is set up.
        val source = requireArguments().getSerializable("sourceType") as? OnlineSource
        val sourceId = requireArguments().getString("id")
        if (source == null || sourceId == null) {
            activity?.finish()
            return
        }

        binding.happyBubbleSource.bind(source, sourceId, viewLifecycleOwner.lifecycle)

        usersAdapter.callback = this

        // Together with the repeat mode, -1 makes the Lottie animation restart from the beginning
        // indefinitely.
        binding.lottieMembers.repeatCount = -1
        binding.lottieMembers.repeatMode = 1
        binding.lottieMembers.setAnimation("online_members.json")
        binding.lottieMembers.playAnimation()

        // The footer starts empty; onSetupFooter refills it from the latest header footer whenever
        // the footer is set up.
        val loadStatusView = LoadStatusView(requireContext(), mimHeightDP = 100, footerText = "")
        loadStatusView.onSetupFooter = {
            viewModel.state.value.headerInfo.value?.also { info ->
                info.footer?.also { loadStatusView.setFooter(it) }
            }
        }
        loadStatusView.onErrorRetryClick = { usersAdapter.requestLoad() }

        // Each load-more calls loadUsers with the same source and id. The rows come from the state
        // collector below through refreshWithDiff, and an empty user list clears the rows.
        binding.rvUsers.adapter = usersAdapter.withLoadMore(
            loadMoreLoad = { viewModel.loadUsers(source, sourceId) },
            lifecycle = lifecycle,
            autoFillResult = false,
            showLoading = false,
            showEmptyView = false,
            loadStatusView = loadStatusView,
        )

        // collectLatest drops the handling of an older state once a newer one arrives; users and
        // header info are each checked on their own.
        launchInScope {
            viewModel.state.collectLatest {
                it.users.consumeIfChangedOrReady { users ->
                    usersAdapter.refreshWithDiff(users.orEmpty())
                }

                it.headerInfo.consumeIfChangedOrReady { info ->
                    if (info == null) return@consumeIfChangedOrReady

                    info.chatSource?.also { usersAdapter.chatSource = it }
                    loadStatusView.setFooter(info.footer.orEmpty())
                    placeholderRequest
                        .load(info.coverUrl)
                        .into(binding.ivCover)
                    binding.tvTitle.text = info.title
                    binding.tvSubTitle.text = info.subTitle
                    binding.tvListTitle.setTextAndVisibility(info.desc)
                    // Enabled only after header info arrives, so the bar cannot collapse over an
                    // empty header.
                    binding.barContent.enableBarBehavior(lifecycle)
                }
            }
        }
        launchInScope {
            // Events other than RelationChangedEvent are ignored.
            EventBus.watch { event ->
                if (event is RelationChangedEvent) {
                    usersAdapter.updateRelationState(event)
                }
            }
        }
        binding.happyBubbleSource.setOnClickListener {
            // The getter runs before the bubble check, so the overlay is created and added even
            // when there is no bubble yet; in that case lifecycle binding is skipped.
            happyBubbleView.apply {
                this.happyBubble = binding.happyBubbleSource.getHappyBubble() ?: return@apply
                bindLifecycle(viewLifecycleOwner)
            }
        }
        launchInScope {
            binding.root.animateOnScrollState(
                binding.happyBubbleSource,
                binding.rvUsers
            )
        }
    }

    // Builds the overlay once, full-size and hidden inside the root, and returns the cached view
    // on later reads.
    private val happyBubbleView: HappyBubbleView
        get() = _happyBubbleView ?: HappyBubbleView(requireContext()).apply {
            _happyBubbleView = this
            visibility = View.GONE
            binding.root.addView(
                this, CoordinatorLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
            // Falls back to the binding root while the fragment's view is null.
            setupInsetObserver(view ?: binding.root)
            onSend = { happyBubble, message ->
                viewModel.sendBubble(happyBubble, message)
            }
        }

    // The row's follow button (ivFollowChatState, handled in onItemClick) is bound when showFollow is off.
    private val usersAdapter = UsersAdapter()
    override fun onItemClick(
        adapter: BaseAdapter<*>,
        view: View,
        position: Int
    ) {
        // Only the follow-state button is handled; other clicked views fall through.
        when (view.id) {
            R.id.ivFollowChatState -> {
                val user = usersAdapter.getItemAt(position)
                // Positions with no item are ignored.
                if (user == null) return

                view.enableAfterDelay(lifecycle)
                (view as? UserFollowStateView)?.also {
                    // When chat is not shown, the follow goes through the view model's events with
                    // the current user id and the row position, returning before the direct path.
                    if (!it.chatShown) {
                        launchInScope {
                            viewModel.events.followUser(
                                UserContext.currentUserId(),
                                user,
                                position,
                            )
                        }
                        return
                    }
                }
                // Direct follow: the loading indicator is turned on, and invokeOnCompletion turns
                // it off again on success, failure or cancellation.
                launchInScope {
                    (view as? LoadingView)?.setLoading(true)
                    followUser(user.id)
                }.invokeOnCompletion {
                    (view as? LoadingView)?.setLoading(false)
                }
            }
        }
    }
}
