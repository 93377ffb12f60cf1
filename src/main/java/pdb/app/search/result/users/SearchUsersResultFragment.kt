/*
 * Shows user search results in a paged list that restarts whenever the shared view model emits a
 * non-null keyword. The adapter's load-more pulls from the view model's users flow. The state
 * layout mirrors load state only while the list is empty. Relation events from the event bus
 * update follow state in place, and item clicks route to follow, unfollow or chat actions.
 */
package pdb.app.search.result.users

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.map
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.PagingState
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.UserFollowStateView
import pdb.app.common.BaseUserFragment
import pdb.app.common.UserContext
import pdb.app.common.track.Track
import pdb.app.profilebase.UsersAdapter
import pdb.app.repo.user.UserItem
import pdb.app.search.R
import pdb.app.search.databinding.FragmentSearchUsersResultBinding
import pdb.app.search.result.SearchingResultViewModel
import unnamed.EventBus
import unnamed.FragmentViewBindingDelegate
import unnamed.LoadState
import unnamed.LoadingView
import unnamed.OnItemClickListener
import unnamed.RelationChangedEvent
import unnamed.enableAfterDelay
import unnamed.isFollowing
import unnamed.openChat
import unnamed.showUnfollowPopup
import pdb.app.profilebase.R as ProfileBaseR

class SearchUsersResultFragment : BaseUserFragment<SearchingResultViewModel>(
    R.layout.fragment_search_users_result, SearchingResultViewModel::class.java, true
), OnItemClickListener {

    // Binds against the StateLayout's content view when the root view is a StateLayout
    val binding: FragmentSearchUsersResultBinding by FragmentViewBindingDelegate { fragment: Fragment ->
        val root = fragment.requireView()
        if (root is StateLayout) {
            FragmentSearchUsersResultBinding.bind(root.findContentView())
        } else {
            FragmentSearchUsersResultBinding.bind(fragment.requireView())
        }
    }

    val usersAdapter = UsersAdapter(
        showFollow = true
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Each users emission is wrapped in a PagingState. The resultCollect callback gets the
        // total loaded count together with that state.
        binding.recyclerView.adapter = usersAdapter.configureLoadMore(lifecycle,
            loadMoreAction = {
                viewModel.usersFlow().map {
                    PagingState(it.users, it.loadState)
                }
            },
            resultCollect = { totalCount, state ->
                if (totalCount > 0) {
                    stateLayout.setState(LoadState.NONE)
                } else {
                    stateLayout.setState(state.loadState)
                }
            })
        // Reset with true restarts paging from the first page after an error.
        stateLayout.setOnErrorRetryClick {
            usersAdapter.reset(true)
        }
        usersAdapter.callback = this
        launch {
            viewModel.keywordFlow().collect {
                // Null keywords are skipped, so the list resets only for real search terms.
                if (it != null) {
                    usersAdapter.reset()
                }
            }
        }
        launch {
            EventBus.subscribe { event ->
                if (event is RelationChangedEvent) {
                    usersAdapter.updateRelationState(event)
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // Any other adapter type throws IllegalArgumentException before the cast below.
        require(adapter is UsersAdapter)
        val item = adapter.getItem(position) as UserItem
        when (view.id) {
            ProfileBaseR.id.userStateView -> {
                view.enableAfterDelay(lifecycle)
                showUnfollowPopup(item, view, userContext.userId) {
                    // Tracking fires only when the user was not already followed, meaning the
                    // popup result is a follow.
                    if (!item.isFollowing) Track.userFollowSearch(item.id.orEmpty())
                    viewModel.updateFollow(it, item, position)
                }
            }

            ProfileBaseR.id.ivChat, ProfileBaseR.id.ivFollowChatState -> {
                val fc = view as? LoadingView
                view.enableAfterDelay(lifecycle)
                // When the chat icon is hidden, this view follows the user and returns early. A
                // view that is not a UserFollowStateView gives null, and null == false is false,
                // so it falls through to chat.
                if (view.id == ProfileBaseR.id.ivFollowChatState) {
                    val stateView = view as? UserFollowStateView
                    if (stateView?.chatShown == false) {
                        launch { viewModel.updateFollow(UserContext.currentUserId(), item, position) }
                        return
                    }
                }
                launch {
                    fc?.setLoading(true)
                    // A null id ends the coroutine without opening chat. invokeOnCompletion clears
                    // the spinner on normal end, early return or cancellation.
                    openChat(item.id ?: return@launch)
                }.invokeOnCompletion {
                    fc?.setLoading(false)
                }
            }
        }
    }
}
