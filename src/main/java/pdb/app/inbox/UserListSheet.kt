/*
 * Shows a titled bottom sheet of users from the shared InboxViewModel, with follow and chat
 * actions on each row. The title comes from the arguments that show sets. onViewCreated attaches a
 * RecyclerView with the users adapter plus a footer and fills the adapter from the view model's
 * users flow. It also keeps each row's relation state current from RelationStateEvent broadcasts.
 * Row clicks come back through onItemClick, which picks an action by the clicked view's id.
 */
package pdb.app.inbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.base.ui.FooterEndAdapter
import pdb.app.base.wigets.UserFollowStateView
import pdb.app.common.UserContext
import pdb.app.inbox.databinding.FragmentSheetInboxUserListBinding
import pdb.app.profilebase.R
import pdb.app.profilebase.UsersAdapter
import pdb.app.repo.user.UserItem
import pdb.app.wording.R as WordingR
import unnamed.EventBusPoster
import unnamed.Loadable
import unnamed.OnItemClickListener
import unnamed.RelationStateEvent
import unnamed.UserRepository
import unnamed.enableAfterDelay
import unnamed.firstFlow
import unnamed.getViewModel
import unnamed.launch
import unnamed.onCompletionFlow
import unnamed.openChat
import unnamed.promptInAppRate
import unnamed.showUnfollowPopup
import unnamed.withArgs

class UserListSheet : BaseBottomSheetDialogFragment(), OnItemClickListener
{
	// Set in onCreateView and read with !! or requireNotNull, so touching it before inflation
	// throws.
	private var binding: FragmentSheetInboxUserListBinding? = null

	private val usersAdapter = UsersAdapter(showFollow = true)

	// The repository is built only on the first follow or chat action.
	private val actionsLazy = lazy { UserRepository() }
	private val actions
		get() = actionsLazy.value

	override fun getPeekHeight(): Int?
	{
		return super.getPeekHeight()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
	{
		binding = FragmentSheetInboxUserListBinding.inflate(layoutInflater, container, false)
		return binding!!.root
	}

	override fun onStart()
	{
		super.onStart()
		// Set in onStart, where the behavior is available.
		behavior?.skipCollapsed = true
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)
		val model = getViewModel<InboxViewModel>(shared = true)
		requireNotNull(binding).also {
			it.title.text = requireArguments().getString("title")
			it.recyclerView.also { recyclerView ->
				recyclerView.layoutManager = LinearLayoutManager(requireContext())
				recyclerView.adapter = ConcatAdapter(usersAdapter, FooterEndAdapter())
			}
		}
		// Without this callback, row clicks never reach onItemClick.
		usersAdapter.callback = this
		launch {
			model.usersStateFlow.onCompletionFlow {
				usersAdapter.replaceAll(it)
			}.firstFlow()
		}
		launch {
			EventBusPoster.watch {
				if (it is RelationStateEvent) {
					usersAdapter.updateRelationState(it)
				}
			}
		}
	}

	companion object
	{
		fun show(fm: FragmentManager, title: String)
		{
			val fragment = UserListSheet()
			// Stored under the same "title" key that onViewCreated reads back.
			fragment.withArgs {
				putString("title", title)
			}
			fragment.show(fm, "UserListSheet")
		}
	}

	override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int)
	{
		val userContext = UserContext.current()
		when (view.id) {
			R.id.userStateView -> {
				enableAfterDelay(view, lifecycle)
				val item = usersAdapter.getItem(position) as UserItem
				// The popup callback supplies the uid that is followed or unfollowed.
				showUnfollowPopup(item, view, userContext.userId) { uid ->
					launch {
						val newState = actions.followUser(uid, item, position)
						// Only a result of exactly "following" shows the rate prompt, so an
						// unfollow never triggers it.
						if (newState == "following") {
							promptInAppRate(WordingR.string.open_notification_by_follow_alert_hint)
						}
					}
				}
			}
			R.id.ivChat, R.id.ivFollowChatState -> {
				val item = (usersAdapter.getItem(position) as UserItem)
				enableAfterDelay(view, lifecycle)

				// A follow-state view that isn't showing the chat icon yet follows instead of opening chat
				if (view.id == R.id.ivFollowChatState && (view as? UserFollowStateView)?.chatShown == false) {
					launch {
						// This path follows with the current user's id, not a uid chosen in a
						// popup.
						actions.followUser(userContext.userId, item, position)
					}
				}
				else {
					launch {
						(view as? Loadable)?.also { it.setLoading(true) }
						// A null item id returns early without opening a chat, but the completion
						// handler still clears the loading state.
						openChat(item.id ?: return@launch)
					}.invokeOnCompletion {
						(view as? Loadable)?.also { it.setLoading(false) }
					}
				}
			}
		}
	}
}
