/*
 * A horizontally scrolling strip of AI friend items with a title above it, hidden until a
 * non-empty list arrives. bind must run before updateFriends or clearItems have any effect,
 * because the adapter field stays null until then. bind puts a load-more wrapper around the
 * adapter and routes item clicks to following, post creation or the manage screen. It also starts
 * a FollowEvent watcher in the owner's lifecycle scope. updateFriends fills the adapter and
 * scrolls back to the start, while clearItems empties it and calls retryLoad.
 */
package pdb.app.fundation.ai

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import pdb.app.base.router.Mention
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.PBDTextView
import pdb.app.fundation.R
import pdb.app.repo.ai.AIFriendAPIModel
import unnamed.AIFriendItem
import unnamed.AddFriendItem
import unnamed.EventBusPoster
import unnamed.FollowEvent
import unnamed.GroupType
import unnamed.ListItem
import unnamed.OnItemClickListener
import unnamed.dp
import unnamed.getColorCompat

class AIFriendsView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1,
) : LinearLayout(context, attributeSet, style) {

    private lateinit var viewModel: AIFriendAPIModel
    val tvTitle: PBDTextView
    private val recyclerView: RecyclerView
    private var adapter: AIFriendsAdapter? = null
    /**
     * Read when a click happens, not when bind runs, so it can be set after bind; only a source
     * whose type equals GroupType.PROFILE's text opens the manage screen.
     */
    var relatedSource: AIRelatedSource? = null

    init {
        // Stays hidden until updateFriends receives a non-empty list.
        isVisible = false
        orientation = VERTICAL
        tvTitle = PBDTextView(context).apply {
            textSize = 14f
            setTextColor(context.getColorCompat(pdb.app.base.R.color.solid_whitetrans_60))
            setPadding(12.dp, 0, 12.dp, 12.dp)
        }
        addView(tvTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        recyclerView = RecyclerView(context).apply {
            id = R.id.rvFriends
            // Keeps the existing vertical padding and sets 8dp horizontal insets; with
            // clipToPadding false, items scroll into that padding instead of being cut at it.
            setPadding(
                8.dp, paddingTop, 8.dp, paddingBottom
            )
            clipToPadding = false
            clipChildren = false
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
        clipChildren = false
        clipToPadding = false
        addView(recyclerView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Each call launches one more FollowEvent watcher in lifecycleOwner's scope, so binding again
     * with the same owner adds watchers rather than replacing them.
     */
    fun bind(
        viewModel: AIFriendAPIModel,
        lifecycleOwner: LifecycleOwner,
        adapter: AIFriendsAdapter,
        url: String?,
        onFollowed: (() -> Unit)? = null,
        loadMoreAction: (Int) -> Unit,
    ) {
        this.adapter = adapter
        this.viewModel = viewModel
        // With a null url, this call sets no click listener on the title.
        if (url != null) {
            tvTitle.setOnClickListener { openUrl(url, it) }
        }

        // The RecyclerView gets the wrapper, not the adapter itself, with the footer, empty and
        // error views all turned off.
        recyclerView.adapter = adapter.withLoadMore(
            lifecycleOwner.lifecycle,
            showLoadingFooter = false,
            showEmptyView = false,
            showErrorView = false,
            loadMoreAction = loadMoreAction,
        )

        adapter.callback = object : OnItemClickListener {
            override fun onItemClick(
                baseAdapter: BaseAdapter<*>,
                view: View,
                i: Int,
            ) {
                // A friend that is already followed opens post creation with that friend as the
                // only mention, typed "AIFriend"; an unfollowed one is followed through the bound
                // viewModel, and then onFollowed runs.
                if (view.id == R.id.followLayout) {
                    // If the row at that position is not an AIFriendItem, the handler ends without
                    // doing anything.
                    val item = adapter.getItem(i) as? AIFriendItem ?: return
                    if (item.isFollowed()) {
                        Router.toCreatePost(
                            null, null, null, null,
                            mentions = listOf(Mention(item.id, item.name, "AIFriend", item.coverURL))
                        )
                    } else {
                        viewModel.follow(item.id, true)
                        onFollowed?.invoke()
                    }
                } else {
                    if (adapter.getItemAt(i) is AddFriendItem) {
                        lifecycleOwner.lifecycleScope.launch {
                            // The source travels in the Intent under the key "codee", which needs
                            // AIRelatedSource to be Parcelable.
                            relatedSource?.takeIf { it.source.type == GroupType.PROFILE.text }
                                ?.let { source -> context.startActivity(Intent(context, ManageAIFriendsActivity::class.java).apply { putExtra("codee", source) }) }
                        }
                    }
                }
            }
        }
        // Keeps running until lifecycleOwner's scope is cancelled and passes every FollowEvent
        // from the bus to the adapter.
        lifecycleOwner.lifecycleScope.launch {
            EventBusPoster.watch {
                if (it is FollowEvent) {
                    adapter.updateFollowState(it)
                }
            }
        }
    }

    private fun openUrl(url: String, it: View) {
        Router.tryRoute(url)
    }

    /**
     * Entries that are not ListItem, nulls included, are dropped before submission, but visibility
     * is judged on the unfiltered list. For example, [null, friend] gives one row, while [null]
     * shows the view with no rows. The scroll to 0 runs only after the list is applied, and only
     * when rows exist.
     */
    fun updateFriends(aiFriends: List<Any?>) {
        adapter?.submitListWithCallback(aiFriends.filterIsInstance<ListItem>()) {
            if ((adapter?.itemCount ?: 0) > 0) {
                recyclerView.scrollToPosition(0)
            }
        }
        this.isVisible = aiFriends.isNotEmpty()
    }

    /**
     * Visibility is left unchanged; both calls do nothing before bind, because adapter is still
     * null.
     */
    fun clearItems() {
        adapter?.submitListWithCallback(emptyList<ListItem>()) { }
        adapter?.retryLoad()
    }
}
