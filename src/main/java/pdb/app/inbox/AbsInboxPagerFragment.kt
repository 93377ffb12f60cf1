/*
 * Base fragment for a paged inbox list. Subclasses supply a flow of paging states, and the
 * fragment connects it to an InboxAdapter with load-more, a state layout that shows load results,
 * and a pull-to-refresh control. When the view is created it calls onRefresh and starts a load at
 * once. Any emitted state other than LOADING stops the refresh spinner on the main dispatcher. An
 * item's more button opens a delete menu and then a confirmation dialog, and the view model
 * removes the channel only after the delete is confirmed. The award-thank button hides the channel
 * instead.
 */
package pdb.app.inbox

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.PagingState
import app.base.ui.popup.MenuPopup
import pdb.app.base.wigets.StateLayout
import pdb.app.inbox.adapter.InboxAdapter
import pdb.app.inbox.databinding.FragmentInboxPagerBinding
import pdb.app.profilebase.BaseUserCommentFragment
import pdb.app.repo.inbox.InboxMessage
import unnamed.InboxItem
import pdb.app.wording.R.string
import unnamed.AppAlertDialog
import unnamed.navigateBack
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.ViewBindingProperty
import unnamed.getColorCompat
import unnamed.toLoadStateView

abstract class AbsInboxPagerFragment : BaseUserCommentFragment<InboxViewModel>(
    R.layout.fragment_inbox_pager,
    InboxViewModel::class.java,
    true,
), OnItemClickListener {

    val adapter = InboxAdapter()
    /**
     * Binds to the StateLayout's content view when the root is a StateLayout, and to the root
     * itself otherwise; because it calls requireView, it can only be read while the fragment's
     * view exists.
     */
    val binding: FragmentInboxPagerBinding by ViewBindingProperty { fragment: Fragment ->
        val view = (fragment.requireView() as? StateLayout)?.findContentView() ?: fragment.requireView()
        FragmentInboxPagerBinding.bind(view)
    }

    /**
     * Implemented by subclasses and collected inside the load-more block of onViewCreated; the
     * refresh spinner stops only once a state whose loadState is not LOADING comes through.
     */
    abstract fun getPagingFlow(): Flow<PagingState>

    fun resetLoadState() {
        // Called from the paging flow on the main dispatcher whenever a state is not LOADING.
        binding.refreshLayout.isRefreshing = false
    }

    fun setAdapterLoadingEnabled() {
        // Used as the state layout's error-retry action.
        adapter.reset(true)
    }

    /**
     * The menu has a single delete entry, tinted with the error color.
     */
    fun showItemMenu(view: View, message: InboxItem, position: Int) {
        val context = view.context
        MenuPopup(context)
            .showMenuList(listOf(
                MenuPopup.MenuItem(
                    pdb.app.base.R.id.common_delete,
                    context.getString(string.common_delete),
                    pdb.app.base.R.drawable.ic_delete_bin,
                    context.getColorCompat(pdb.app.base.R.color.sematic_error)
                )
            )) {
                // The tapped menu view is passed on, so showDeleteConfirm acts only when its id is
                // common_delete.
                showDeleteConfirm(context, message, position, it)
            }
            .showAnchored(view)
    }

    private fun showDeleteConfirm(context: Context, message: InboxItem, position: Int, actionView: View) {
        when (actionView.id) {
            pdb.app.base.R.id.common_delete -> {
                // The dialog's listener receives the tapped action view, and deleteMessage checks
                // its id again, so tapping Cancel removes nothing.
                AppAlertDialog(
                    context = context,
                    title = context.getString(string.alert_prceed_deleted),
                    content = context.getString(string.alert_proceed_delete_content),
                    clickListener = { v ->
                        deleteMessage(message, position, v)
                    },
                ).addActionsArray(
                    arrayOf(
                        AppAlertDialog.AlertAction(
                            pdb.app.base.R.id.common_cancel,
                            context.getString(string.common_cancel)
                        ),
                        AppAlertDialog.AlertAction(
                            pdb.app.base.R.id.common_delete,
                            context.getString(string.common_delete),
                            context.getColorCompat(pdb.app.base.R.color.sematic_error)
                        )
                    )
                ).show()
            }
        }
    }

    private fun deleteMessage(message: InboxItem, position: Int, view: View) {
        when (view.id) {
            pdb.app.base.R.id.common_delete -> {
                // Removal uses the item's id and source, together with the adapter position
                // captured when the menu was opened.
                viewModel.removeChannel(message.getId(), message.source(), position)
            }
        }
    }

    /**
     * Registered as the top bar's click listener; every id other than nav_back is ignored.
     */
    private fun handleNavBack(view: View) {
        when (view.id) {
            pdb.app.base.R.id.nav_back -> {
                navigateBack()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A pull-to-refresh makes the same two calls as the initial load below.
        binding.refreshLayout.setOnRefreshListener {
            onRefresh()
            adapter.retryLoad()
        }
        // Starts the first load right away, without waiting for a pull gesture.
        onRefresh()
        adapter.retryLoad()
        binding.stateLayout.setOnErrorRetryClick {
            setAdapterLoadingEnabled()
        }
        binding.topBar.setClickListener(this::handleNavBack)

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
        }
        adapter.callback = this
        // The RecyclerView gets the load-more wrapper, not the bare adapter. Results go to the
        // state layout, and no loading footer appears while the list is empty.
        binding.recyclerView.adapter = adapter.configureLoadMore(
            lifecycle,
            showLoadingFooterIfEmpty = false,
            resultCollect = binding.stateLayout.toLoadStateView(false),
        ) {
            getPagingFlow()
                .onEach {
                    // Stop the refresh indicator once a page is no longer loading
                    if (it.loadState != LoadState.LOADING) withContext(Dispatchers.Main) {
                        resetLoadState()
                    }
                }
        }
    }

    override fun onItemClick(
        adapter: BaseAdapter<*>,
        view: View,
        position: Int,
    ) {
        // Only clicks from an InboxAdapter are handled; clicks from other adapters, and other view
        // ids, do nothing.
        when (adapter) {
            is InboxAdapter -> when (view.id) {
                R.id.ivMore -> {
                    // Items behind the more button are expected to be InboxItem; this cast throws on
                    // any other type.
                    val message = adapter.getItem(position) as InboxItem
                    showItemMenu(view, message, position)
                }
                R.id.inboxAwardThank -> {
                    (this.adapter.getItem(position) as? InboxMessage)?.getId()?.let {
                        viewModel.hideChannel(it)
                    }
                }
            }
        }
    }
}
