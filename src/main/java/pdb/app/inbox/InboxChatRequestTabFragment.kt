/*
 * Shows the inbox's received chat requests as a paged list and lets the user reveal blurred
 * requests by subscribing or by watching a rewarded ad. onViewCreated wires the adapter with a
 * load-more footer, streams the combined sent-state and query flows into it, and registers the
 * click, billing and ad listeners. Tapping a blurred channel stores it in selectedChannel and
 * opens the billing sheet. A "premiumBilling" result then offers the ad dialog for that channel.
 * Confirming sets revealPending and requests an ad, which is shown once ready; the reward unlocks
 * the stored channel's cid.
 */
package pdb.app.inbox

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.EmptyView
import pdb.app.base.wigets.LoadStatusView
import pdb.app.base.wigets.StateLayout
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumViewRequest
import pdb.app.chat.RequestBlurActionViewModel
import pdb.app.chat.channels.BaseChannelFragment
import pdb.app.chat.channels.ChatChannelsAdapter
import pdb.app.chat.channels.ChatListItem
import pdb.app.common.track.Track
import pdb.app.common.web.PDBHybirdActivity
import pdb.app.fundation.ActionAlertSheet
import pdb.app.inbox.databinding.FragmentInboxChatRequestTabBinding
import unnamed.Analytics3
import unnamed.AppUtils
import unnamed.AdListener2
import unnamed.AdManager
import unnamed.OnItemChildClickListener
import unnamed.OnItemClickListener
import unnamed.ViewBindingProperty
import unnamed.color
import unnamed.openChatScreen

/**
 * Handles both row clicks and child-view clicks itself; it registers with the adapter for both at
 * the end of onViewCreated.
 */
class InboxChatRequestTabFragment : BaseChannelFragment<InboxChatsViewModel>(
    R.layout.fragment_inbox_chat_request_tab,
    InboxChatsViewModel::class.java,
    true,
), OnItemClickListener, OnItemChildClickListener {
    // 根布局为 StateLayout 时绑定其内容视图
    private val binding: FragmentInboxChatRequestTabBinding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        // Binds to the StateLayout's inner content when present, falling back to the root view if
        // contentView is null.
        if (root is StateLayout) {
            FragmentInboxChatRequestTabBinding.bind(root.contentView ?: fragment.requireView())
        } else {
            FragmentInboxChatRequestTabBinding.bind(fragment.requireView())
        }
    }

    private val channelsAdapter = ChatChannelsAdapter()
    private val blurActionViewModel by viewModels<RequestBlurActionViewModel>()
    /**
     * Shared by showPremiumPrompt, onPremiumBillingResult and the ad reward callback, so all three
     * act on the channel last prompted; nothing here clears it.
     */
    private var selectedChannel: ChatListItem.ChatChannel? = null

    // 用户确认看广告解锁后置为 true，广告就绪时据此展示
    private var revealPending = false

    /**
     * A position with no item returns without showing a menu.
     */
    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        val item = channelsAdapter.getItemAt(position) ?: return
        showChannelMenu(view, item)
    }

    /**
     * 只在第一页数据到达时自动滚动到顶部；分页加载追加数据时跳过。
     */
    private fun scrollToTopIfNeeded(isFirstPage: Boolean) {
        // The commit callback can run after the view is destroyed, and binding needs a live view.
        if (view == null || !isFirstPage) return
        binding.recyclerView.scrollToPosition(0)
    }

    fun onPremiumBillingResult(requestKey: String, result: Bundle) {
        if (requestKey != "premiumBilling") return
        // Continues only when the result bundle has doNoContinue set to true; a missing key reads
        // as false and stops here.
        if (result.getBoolean("doNoContinue").not()) {
            return
        }
        selectedChannel?.let(::showRevealAdDialog)
    }

    fun openHelpPage(view: View) {
        PDBHybirdActivity.launch(requireContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // Tied to viewLifecycleOwner, so the listener is dropped with the view; the key must match
        // the check in onPremiumBillingResult.
        parentFragmentManager.setFragmentResultListener("premiumBilling", viewLifecycleOwner, ::onPremiumBillingResult)

        // 进入收件箱第一次渲染就开始预取
        AdManager.getRewardedAd()?.preloadIfNoneReady()
        // The listener follows the view lifecycle. onReady shows the ad only after the user
        // confirmed in the reveal dialog and hands revealPending back to the listener. onRewarded
        // clears the flag so later ready events don't show another ad.
        AdManager.getRewardedAd()?.attachListener(
            AdListener2(
                lifecycle = viewLifecycleOwner.lifecycle,
                onReady = {
                    if (revealPending) {
                        AdManager.getRewardedAd()?.showIfReady()
                    }
                    revealPending
                },
                onRewarded = {
                    revealPending = false
                    selectedChannel?.channel?.cid?.let(blurActionViewModel::unlockChannel)
                }
            )
        )

        val emptyView = EmptyView(requireContext()).apply {
            showAction(getString(pdb.app.wording.R.string.chat_channel_empty_hint)).setOnClickListener(::openHelpPage)
        }
        val requestStatusView = LoadStatusView(
            context = requireContext(),
            minHeightDp = 100,
            showNoMore = false,
            isListFooter = true,
            emptyView = emptyView,
        ).apply {
            // Sized to the full screen width so the footer spans the list.
            layoutParams = RecyclerView.LayoutParams(AppUtils.getScreenWidth(), RecyclerView.LayoutParams.WRAP_CONTENT)
            setOnErrorRetryClick {
                channelsAdapter.requestLoad()
            }
        }
        // Pages are pulled from getChatsFlow as the list needs them. The footer's retry calls
        // requestLoad, so a failed page can be fetched again.
        binding.recyclerView.adapter = channelsAdapter.withLoadMore(
            lifecycle = viewLifecycleOwner.lifecycle,
            enableRefresh = false,
            enableDivider = false,
            reverseLayout = false,
            loadView = requestStatusView,
            loadAdapterCallback = { viewModel.getChatsFlow(requireActivity()) }
        )

        launch {
            val joinedPageState = viewModel.getSentState().combine(viewModel.startQueries(requireActivity())) {a, b -> a to b}
            joinedPageState.collectLatest { i ->
                val (_, joined) = i
                // 首次加载时滚顶；分页追加时跳过
                val isFirstPage = channelsAdapter.itemCount <= 1
                // 把滚顶放到 commit 之后，列表真正替换后再滚。
                channelsAdapter.submitListWithCallback(
                    commitCallback = { scrollToTopIfNeeded(isFirstPage) },
                    list = joined.items
                )
                // Footer state is set after submitting, so loading, error or empty follows the
                // latest emission.
                requestStatusView.showState(joined.state)
            }
        }
        channelsAdapter.setCallback(this)
        channelsAdapter.setClickListener(this)
    }

    private fun showRevealAdDialog(channel: ChatListItem.ChatChannel) {
        ActionAlertSheet.show(
            fragmentManager = parentFragmentManager,
            style = ActionAlertSheet.Style(
                imageRes = pdb.app.billing.R.drawable.premuim_reveal_all_chat,
                message = AnnotatedString(getString(pdb.app.wording.R.string.premium_chat_request_reveal_by_ad_title)),
                subtitle = null,
                actions = listOf(
                    ActionAlertSheet.Action(id = pdb.app.base.R.id.common_ok, label = AnnotatedString(getString(pdb.app.wording.R.string.premium_chat_request_reveal_by_ad_ok))),
                    ActionAlertSheet.Action(id = pdb.app.base.R.id.common_cancel, label = AnnotatedString(getString(pdb.app.wording.R.string.common_cancel)), textColor = Color(color(pdb.app.base.R.color.gray_04)))
                ),
            ),
        ) {
            when (it.id) {
                pdb.app.base.R.id.common_ok -> {
                    revealPending = true
                    // If the fragment has no context, the handler returns before any ad is
                    // requested.
                    AdManager.init(context ?: return@show)
                    AdManager.getRewardedAd()?.requestAd(viewLifecycleOwner.lifecycle)
                }
                else -> {}
            }
        }
    }

    override fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // The cast assumes every adapter item is a ChatListItem.
        val item = channelsAdapter.getItem(position) as ChatListItem
        if (item is ChatListItem.ChatListPlaceholder) {
            Analytics3.logEvent("requestSentClick")
            startActivity(Intent(requireContext(), MySentRequestActivity::class.java))
        } else if (item is ChatListItem.ChatChannel) {
            when (view.id) {
                // Mute toggles by passing the opposite of the current state.
                pdb.app.chat.R.id.tvMute -> viewModel.setMuted(item, item.isMuted().not())
                pdb.app.chat.R.id.tvLeave -> viewModel.showDeleteDialog(requireContext(), item)
                else -> if (item.isBlur) {
                    showPremiumPrompt(item)
                } else {
                    openChat(item)
                }
            }
        }
    }

    private fun showPremiumPrompt(channel: ChatListItem.ChatChannel) {
        // Stored before billing opens, so a later billing result or ad reward can find the
        // channel.
        selectedChannel = channel
        Track.instance.getPremiumShow("reveal_request_received")
        BillingSubscriberFragment.show(parentFragmentManager, PremiumViewRequest())
    }

    private fun openChat(channel: ChatListItem.ChatChannel) {
        openChatScreen(channel.channel)
    }
}
