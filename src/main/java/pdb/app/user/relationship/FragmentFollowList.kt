/*
 * Shows a user's follow list in a RecyclerView, with the adapter and data source picked by the
 * integer followState argument. Values 0 and 1 use a UsersAdapter fed by followUserRequest with
 * errorsFlow, or by cancelFollow with eventsFlow. Any other value uses an AIFriendFollowAdapter
 * fed by observeFollowers. Load-more callbacks only start view-model requests, and rows appear
 * through the collected flows. EventBus events patch rows in place. Clicks toggle follow or open a
 * chat, and in picker mode they also post the picked user and close the screen.
 */
package pdb.app.user.relationship

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserFragment
import pdb.app.common.track.Track
import pdb.app.fundation.ai.AIFriendFollowAdapter
import pdb.app.profilebase.R as ProfileBaseR
import pdb.app.profilebase.UsersAdapter
import pdb.app.repo.user.UserItem
import pdb.app.user.R
import pdb.app.user.databinding.FragmentFollowListBinding
import unnamed.EventBus
import unnamed.FollowEvent
import unnamed.LoadingView
import unnamed.OnItemClickListener
import unnamed.RelationChangedEvent
import unnamed.UserPickedEvent
import unnamed.ViewBindingDelegate
import unnamed.enableAfterDelay
import unnamed.isFollowing
import unnamed.openChat
import unnamed.showUnfollowPopup
import unnamed.toLoadStateCallback
import unnamed.withArgs

class FragmentFollowList : BaseUserFragment<UserFollowListViewModel>(
    R.layout.fragment_follow_list, UserFollowListViewModel::class.java
), OnItemClickListener {
    companion object {
        /**
         * Builds the fragment with the arguments that onViewCreated and the pickerMode delegate
         * read back, so the keys must match on both sides; a null userId makes onViewCreated
         * throw.
         */
        fun createFragment(userId: String, followState: Int, pickerMode: Boolean): Fragment {
            return FragmentFollowList().withArgs {
                putString("uid", userId)
                putInt("followState", followState)
                putBoolean("tag", pickerMode)
            }
        }
    }

    /**
     * Read lazily from the arguments, so it is only valid once they are attached; a missing key
     * gives false.
     */
    private val pickerMode by lazy { requireArguments().getBoolean("tag", false) }
    private val usersAdapter by lazy {
        UsersAdapter(isFollowPage = true, showFollowState = true, pickerMode = pickerMode)
    }
    private val aiAdapter by lazy { AIFriendFollowAdapter(pickerMode) }

    // Binds to the state layout's content view when the root is a StateLayout
    private val binding by ViewBindingDelegate { fragment: Fragment ->
        val view = fragment.requireView()
        if (view is StateLayout) {
            FragmentFollowListBinding.bind(view.findContentView() ?: fragment.requireView())
        } else {
            FragmentFollowListBinding.bind(fragment.requireView())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireNotNull throws IllegalArgumentException with this message when the uid argument
        // is absent.
        val userId =
            requireNotNull(requireArguments().getString("uid")) { "you must provider a userId for follow list" }
        // getInt returns 0 when the key is missing, which selects the first branch below.
        val followState = requireArguments().getInt("followState")

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        when (followState) {
            0 -> {
                // Rows for this branch are applied by the errorsFlow collector below.
                binding.recyclerView.adapter = usersAdapter.withLoadMore(
                    lifecycle, startRequestRightNow = false, autoFillResult = false,
                    stateLayout = stateLayout.toLoadStateCallback(),
                    loadMoreLoad = {
                    this.viewModel.followUserRequest(userId)
                })
                usersAdapter.callback = this
            }

            1 -> {
                // Rows for this branch are applied by the eventsFlow collector below.
                binding.recyclerView.adapter = usersAdapter.withLoadMore(
                    lifecycle, startRequestRightNow = false, autoFillResult = false,
                    stateLayout = stateLayout.toLoadStateCallback(),
                    loadMoreLoad = {
                    this.viewModel.cancelFollow(userId)
                })
                usersAdapter.callback = this
            }

            else -> {
                // Any followState other than 0 or 1 lands here, but only 2 has a matching
                // collector below.
                binding.recyclerView.adapter = aiAdapter.withLoadMore(
                    lifecycle, startRequestRightNow = false, autoFillResult = false,
                    stateLayout = stateLayout.toLoadStateCallback(),
                    loadMoreLoad = {
                    this.viewModel.observeFollowers(userId)
                })
                aiAdapter.callback = this
            }
        }

        // Each branch collects one flow for the fragment's lifetime, and null results are skipped;
        // collectLatest cancels an unfinished handler when a newer value arrives.
        launch {
            when (followState) {
                0 -> viewModel.errorsFlow.collect {
                    it.result?.let { data -> usersAdapter.refreshWithDiff(data) }
                }

                1 -> viewModel.eventsFlow.collect {
                    it.result?.let { data -> usersAdapter.refreshWithDiff(data) }
                }

                2 -> viewModel.itemsFlow.collectLatest {
                    it.result?.let { data -> aiAdapter.refreshWithDiff(data) }
                }
            }
        }
        launch {
            // Both adapters receive updates whichever one is attached, chosen by event type.
            EventBus.watch { event ->
                if (event is RelationChangedEvent) {
                    usersAdapter.updateRelationState(event)
                } else if (event is FollowEvent) {
                    aiAdapter.updateFollowState(event)
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        if (view.id == ProfileBaseR.id.userStateView) {
            view.enableAfterDelay(lifecycle)
            val userItem = usersAdapter.getItem(position) as UserItem

            // The callback runs after the popup choice; Track is called only when the user was not
            // already following.
            showUnfollowPopup(userItem, view, userContext.session().userId) {
                if (!userItem.isFollowing) {
                    Track.userFollowList(userItem.id.orEmpty())
                }
                viewModel.followUser(it, userItem, position)
            }
        } else if (view.id == ProfileBaseR.id.ivChat || view.id == ProfileBaseR.id.ivFollowChatState) {
            val userItem = usersAdapter.getItem(position) as UserItem
            view.enableAfterDelay(lifecycle)
            // invokeOnCompletion clears the loading state whether openChat finishes, fails, or the
            // launch returns early on a null id.
            launch {
                (view as? LoadingView)?.setLoading(true)
                openChat(userItem.id ?: return@launch)
            }.invokeOnCompletion {
                (view as? LoadingView)?.setLoading(false)
            }
        }

        // Outside picker mode a click ends here; in picker mode the actions above still run first.
        if (!pickerMode) return

        // Picker mode: hand the chosen user back and close the list
        val item = when (adapter) {
            is UsersAdapter -> usersAdapter.getItemAt(position) as UserItem?
            is AIFriendFollowAdapter -> aiAdapter.getItemAt(position) as? UserItem
            else -> null
        }

        // When item is null nothing is posted, but the screen still closes.
        item?.let { EventBus.post(UserPickedEvent(it)) }
        activity?.onBackPressedDispatcher?.onBackPressed()
    }
}
