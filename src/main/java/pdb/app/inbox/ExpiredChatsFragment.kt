/*
 * Lists expired chat channels. A load-more adapter calls the view model's getSentChats when it
 * needs data, while the channelsState flow delivers the resulting list; that list is submitted to
 * the adapter, which then scrolls back to the top. The top bar gets a title and sends its nav-back
 * clicks to onClick. Clicking a row's controls on a chat channel either toggles its mute state or
 * opens the view model's delete dialog.
 */
package pdb.app.inbox

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.LoadStatusView
import pdb.app.base.wigets.StateLayout
import pdb.app.chat.channels.ChatChannelsAdapter
import pdb.app.chat.channels.ChatListItem
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.inbox.databinding.FragmentExpiredChatsBinding
import pdb.app.wording.R.string
import unnamed.FragmentUtils
import unnamed.OnItemClickListener
import unnamed.ViewBindingProperty

class ExpiredChatsFragment : BaseUserNoStateFragment<InboxChatsViewModel>(
    R.layout.fragment_expired_chats,
    InboxChatsViewModel::class.java,
    true
), OnItemClickListener, View.OnClickListener {

    /**
     * Binds to the StateLayout's content view when the root is a StateLayout, and to the root
     * otherwise.
     */
    private val binding: FragmentExpiredChatsBinding by ViewBindingProperty { fragment: Fragment ->
        val view = (fragment.requireView() as? StateLayout)?.findContentView() ?: fragment.requireView()
        FragmentExpiredChatsBinding.bind(view)
    }
    private val chatAdapter = ChatChannelsAdapter()

    // Swallows clicks on the root view without doing anything.
    private fun onContainerClick(v: View) {

    }

    /**
     * Receives the top bar's clicks; only nav_back does anything.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            pdb.app.base.R.id.nav_back -> {
                FragmentUtils.navigateBack(this)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting a click listener makes the root clickable, so taps on empty areas are consumed
        // here instead of reaching views underneath.
        view.setOnClickListener(this::onContainerClick)
        binding.topBar.setTitle(getString(string.inbox_expired_chats_title))
            .setFontWeight(600)
        binding.topBar.setClickListener(this)

        // Setup RecyclerView
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // The wrapper shows no empty, no-more or error views, only a non-fullscreen status
            // view with a fixed height of 100.
            adapter = chatAdapter.withLoadMore(
                viewLifecycleOwner.lifecycle,
                showEmptyView = false,
                showNoMoreView = false,
                showErrorView = false,
                loadItemView = LoadStatusView(requireContext(),
                    fixedHeight = 100, isFullScreen = false),
            ) {
                viewModel.getSentChats(viewLifecycleOwner)
            }
        }
        chatAdapter.callback = this
        launch {
            // collectLatest cancels an unfinished handler when a newer state arrives; states with
            // a null result are skipped, so the list keeps the items it already has.
            viewModel.channelsState.collectLatest { state ->
                state.result?.let { channels ->
                    chatAdapter.submitListWithCallback(channels) {
                        // The submit callback can run after the view is destroyed, when reading
                        // binding would fail in requireView, so in that case the scroll is
                        // skipped.
                        if (this@ExpiredChatsFragment.view != null) {
                            binding.recyclerView.scrollToPosition(0)
                        }
                    }
                }
            }
        }
    }

    override fun onItemClick(
        adapter: BaseAdapter<*>,
        view: View,
        position: Int,
    ) {
        when (adapter) {
            is ChatChannelsAdapter -> {
                // Nullable cast: a null item falls into the empty else branch, while a non-null
                // item that is not a ChatListItem makes the cast throw.
                val chatItem = adapter.getItem(position) as ChatListItem?
                when (chatItem) {
                    is ChatListItem.ChatChannel ->
                        when (view.id) {
                            // Passes the opposite of the current mute flag, so each tap toggles
                            // it.
                            pdb.app.chat.R.id.tvMute -> viewModel.setMuted(
                                chatItem, !chatItem.isMuted())
                            pdb.app.chat.R.id.tvLeave -> viewModel.showDeleteDialog(requireContext(),
                                chatItem)
                        }
                    else -> {}
                }
            }
        }
    }
}
