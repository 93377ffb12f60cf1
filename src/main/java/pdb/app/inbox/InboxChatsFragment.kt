/*
 * Shows the inbox chat channel list with a search header that the paged adapter inflates lazily as
 * its first item. Search input starts disabled; tapping it enables input, shows the cancel button
 * and filter group, and tells the parent fragment through a fragment result that search began.
 * Typing, the key listener and filter changes call viewModel.searchChats, and cancel restores the
 * disabled state and clears the search. Collecting chatsState feeds the list and the footer
 * LoadStatusView, and row child clicks mute or leave a channel.
 */
package pdb.app.inbox

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.CustomViewAdapter
import pdb.app.base.wigets.EmptyView
import pdb.app.base.wigets.LoadStatusView
import pdb.app.base.wigets.StateLayout
import pdb.app.chat.channels.BaseChannelFragment
import pdb.app.chat.channels.ChatChannelsAdapter
import pdb.app.chat.channels.ChatListItem
import pdb.app.common.web.PDBHybirdActivity
import pdb.app.inbox.adapter.InboxNewChatsAdapter
import pdb.app.inbox.databinding.FragmentInboxChatsBinding
import pdb.app.inbox.databinding.ViewInboxChatsHeaderBinding
import pdb.app.wording.R as WordingR
import unnamed.Analytics2
import unnamed.AppUtils
import unnamed.ItemActionListener
import unnamed.OnItemClickListener
import unnamed.ViewBindingProperty
import unnamed.clipToRoundedOutlineDp
import unnamed.focusAndShowKeyBoard
import unnamed.getColorCompat
import unnamed.openChatScreen
import unnamed.hideKeyboard

class InboxChatsFragment : BaseChannelFragment<InboxChatsViewModel>(
    R.layout.fragment_inbox_chats,
    InboxChatsViewModel::class.java,
    true
), OnItemClickListener, View.OnClickListener,
    ItemActionListener {

    /**
     * When the fragment root is a StateLayout, views are looked up inside its content view;
     * otherwise the root itself is bound.
     */
    private val bindingDelegate = ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        if (root is StateLayout) {
            FragmentInboxChatsBinding.bind(root.findContentView())
        } else {
            FragmentInboxChatsBinding.bind(fragment.requireView())
        }
    }

    private val binding: FragmentInboxChatsBinding by bindingDelegate

    /**
     * Stays null until the header adapter inflates its view, so onClick makes no header changes
     * before then.
     */
    private var headerBinding: ViewInboxChatsHeaderBinding? = null

    private val channelsAdapter = ChatChannelsAdapter()

    private val newChatsAdapter = InboxNewChatsAdapter()

    private fun openChatHelp(view: View) {
        PDBHybirdActivity.launchBubble(requireContext())
    }

    private fun onApplyInsets(v: View, insets: WindowInsets): WindowInsets {
        // Insets are returned unchanged, so the recycler gets them exactly as the window delivered
        // them.
        return insets
    }

    private fun onFilterChanged(
        headerBinding: ViewInboxChatsHeaderBinding,
        fragment: InboxChatsFragment,
        group: RadioGroup,
        checkId: Int
    ) {
        // Searches again only while the cancel button is visible, meaning search mode is active.
        // The filter comes from cbFilterMessage rather than checkId.
        if (headerBinding.searchInput.tvCancel?.isVisible == true) {
            val filterMessage = headerBinding.cbFilterMessage.isChecked
            fragment.viewModel.searchChats(
                headerBinding.searchInput.inputText.trim(),
                filterMessage,
                true
            )
        }
    }

    private fun onCancelSearch(
        headerBinding: ViewInboxChatsHeaderBinding,
        fragment: InboxChatsFragment,
        tvCancel: TextView,
        v: View
    ) {
        headerBinding.searchInput.editText.hideKeyboard()
        fragment.prepareSearchInput(headerBinding, true)
        tvCancel.isVisible = false
        headerBinding.searchFilterGroup.isVisible = false
        // Text is cleared after the cancel button is hidden, so the text watcher sees search mode
        // off and does not search for an empty string.
        headerBinding.searchInput.setText("")
        fragment.viewModel.clearSearch()
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // Null positions and non-channel items are ignored, so only ChatChannel rows open a chat.
        val item = channelsAdapter.getItemAt(position) ?: return
        (item as? ChatListItem.ChatChannel)?.let { openChatScreen(it.channel) }
    }

    private fun prepareSearchInput(
        binding: ViewInboxChatsHeaderBinding, hideKeyboard: Boolean
    ) {
        // Turns off input so the next tap reaches onClick, which enables it again.
        binding.searchInput.disableInput = true
        if (hideKeyboard) {
            binding.searchInput.editText.hideKeyboard()
        }
    }

    private fun setupHeader(binding: ViewInboxChatsHeaderBinding) {
        this@InboxChatsFragment.binding.recyclerView.setOnApplyWindowInsetsListener { v, insets ->
            onApplyInsets(v, insets)
        }
        headerBinding = binding

        // A StateListDrawable uses the first entry that matches. The empty state array matches
        // every state, so it must come after the checked entry, or checked boxes would show the
        // idle color.
        binding.cbFilterMessage.background = StateListDrawable().apply {
            val selectedColor = getColorCompat(pdb.app.base.R.color.pbdgreen_01)
            addState(
                intArrayOf(
                    android.R.attr.state_checked
                ), ColorDrawable(selectedColor)
            )
            val idleColor = getColorCompat(pdb.app.base.R.color.bg_03)
            addState(intArrayOf(), ColorDrawable(idleColor))
        }
        binding.cbFilterChannel.background = StateListDrawable().apply {
            val selectedColor = getColorCompat(pdb.app.base.R.color.pbdgreen_01)
            addState(
                intArrayOf(
                    android.R.attr.state_checked
                ), ColorDrawable(selectedColor)
            )
            val idleColor = getColorCompat(pdb.app.base.R.color.bg_03)
            addState(intArrayOf(), ColorDrawable(idleColor))
        }
        // The default filter is checked before the listener is attached, so this first check does
        // not trigger onFilterChanged.
        binding.searchFilterGroup.check(R.id.cbFilterChannel)
        binding.searchFilterGroup.setOnCheckedChangeListener { group, checkedId ->
            onFilterChanged(binding, this@InboxChatsFragment, group, checkedId)
        }
        binding.cbFilterChannel.clipToRoundedOutlineDp(8)
        binding.cbFilterMessage.clipToRoundedOutlineDp(8)
        val tvCancel = binding.searchInput.ensureCancelView(getString(WordingR.string.common_cancel))
        tvCancel.isVisible = false
        tvCancel.setOnClickListener { v ->
            onCancelSearch(binding, this@InboxChatsFragment, tvCancel, v)
        }
        binding.searchInput.setOnClickListener(this@InboxChatsFragment)
        // Key-listener searches pass the text as given, while the watcher and filter paths trim it
        // first.
        binding.searchInput.setupKeyListener { text ->
            val filterMessage = binding.cbFilterMessage.isChecked
            viewModel.searchChats(text, filterMessage, true)
        }
        // Typing searches only while the cancel button is visible. Programmatic setText calls made
        // while it is hidden, in cancel or before onClick reveals it, cause no search.
        binding.searchInput.textWatcher = { editable ->
            if (tvCancel.isVisible) {
                editable?.toString()?.let { text ->
                    val filterMessage = binding.cbFilterMessage.isChecked
                    viewModel.searchChats(text.trim(), filterMessage)
                }
            }
        }
        viewModel.observeSearchRequests(viewLifecycleOwner)
        //先禁用输入，点击后再启用
        binding.searchInput.disableInput = true
        binding.searchInput.editText.hint = getString(WordingR.string.common_search_with_dot)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.searchInput -> {
                headerBinding?.let { binding ->
                    binding.searchInput.let { input ->
                        input.disableInput = false
                        // The text is cleared before tvCancel is made visible, so the reset does
                        // not reach the watcher as a search.
                        input.setText("")
                        input.tvCancel?.isVisible = true
                        input.editText.focusAndShowKeyBoard(lifecycleScope)
                    }
                    binding.searchFilterGroup.isVisible = true
                }
                // Scrolls to the top now, and again after about one frame at 60 Hz once the parent
                // has reacted to the search result, so the header stays at the top through the
                // layout pass that follows.
                this@InboxChatsFragment.binding.recyclerView.scrollToPosition(0)
                launch {
                    //通知父页面进入搜索状态
                    parentFragmentManager
                        .setFragmentResult("InboxChat", Bundle().apply {
                            putBoolean("startSearch", true)
                        })
                    delay(16)
                    this@InboxChatsFragment.binding.recyclerView.scrollToPosition(0)
                }
                Analytics2.logEvent("chatSearchClick")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        newChatsAdapter.callback = this
        channelsAdapter.callback = this
        channelsAdapter.clickListener = this
        val emptyView = EmptyView(requireContext())
        // The empty view's action opens the chat help bubble.
        emptyView.showAction(
            getString(WordingR.string.chat_channel_empty_hint)
        ).setOnClickListener {
            openChatHelp(it)
        }
        //底部状态栏
        val loadStatusView: LoadStatusView =
            LoadStatusView(
                mimHeightDP = 100,
                enableEmptyView = true,
                providerEmptyView = emptyView,
                context = requireContext()
            ).apply {
                // Full screen width with wrapped height, so the footer fills a linear list row.
                layoutParams = RecyclerView.LayoutParams(
                    AppUtils.screenWidth,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            }
        //底部的LoadStatusView
        loadStatusView.onErrorRetryClick = {
            channelsAdapter.requestLoad()
        }
        binding.recyclerView.let { recycler ->
            recycler.layoutManager = LinearLayoutManager(
                requireContext()
            )
            // The load-more lambda fetches the next page through getFriendshipChats. The footer's
            // retry goes through channelsAdapter.requestLoad.
            recycler.adapter = channelsAdapter.withLoadMore(
                viewLifecycleOwner.lifecycle,
                loadStatusView = loadStatusView
            ) {
                viewModel.getFriendshipChats(viewLifecycleOwner)
            }.apply {
                // The header adapter is inserted at index 0, ahead of the channel rows. Its
                // factory stores the binding and runs setupHeader when the view is first built.
                addAdapter(
                    0, CustomViewAdapter(width = AppUtils.screenWidth) {
                        ViewInboxChatsHeaderBinding
                            .inflate(layoutInflater, binding.recyclerView, false).also {
                                headerBinding = it
                                setupHeader(it)
                            }.root
                    }
                )

            }
        }
        launch {
            // collectLatest drops the handling of an older state as soon as a newer one arrives.
            viewModel.chatsState.collectLatest { state ->
                val list = state.items
                if (list != null) {
                    // Read before submitting. If the first non-null list arrives while the adapter
                    // holds 0 items, the list jumps to the top once the diff is applied; later
                    // updates keep the user's scroll position.
                    val shouldScrollToTop = channelsAdapter.itemCount <= 0
                    channelsAdapter.submitListWithCallback(list) {
                        // The callback may run after the view is destroyed, when binding would
                        // fail, so it checks for a live view first.
                        if (this@InboxChatsFragment.view != null && shouldScrollToTop) {
                            binding.recyclerView.scrollToPosition(0)
                        }
                    }
                }
                // The load state is shown even when items is null, so loading and error states
                // still reach the footer.
                loadStatusView.showState(state.loadState)
            }
        }
    }

    override fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // New-chat rows only look up their item and take no action.
        if (adapter is InboxNewChatsAdapter) {
            // The new-chats rows carry no child action.
            adapter.getItem(position)

        } else if (adapter is ChatChannelsAdapter) {
            val channel = adapter.getItem(position)
            if (channel is ChatListItem.ChatChannel) {
                if (view.id == pdb.app.chat.R.id.tvMute) {
                    // Requests the opposite of the channel's current mute state.
                    viewModel.setMuted(channel, !channel.isMuted)
                } else if (view.id == pdb.app.chat.R.id.tvLeave) {
                    // Leaving goes through a confirmation dialog rather than acting at once.
                    viewModel.showDeleteDialog(requireContext(), channel)
                }
            }
        }

    }

}
