/*
 * Shows a paged list of chat message requests, with a toolbar item that displays the user's bubble
 * feeling status. onViewCreated wires the toolbar, sets up the RecyclerView behind a load-more
 * wrapper whose callback asks the view model for the next page, and starts two coroutines. One
 * submits each channel result to the adapter, and the other passes the user's relationship status
 * id to the status view. Row clicks come back through onItemClick, which uses the clicked view id
 * to toggle mute, open a delete dialog, or show the premium sheet for blurred channels.
 */
package pdb.app.chat.channels

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.LoadStatusView
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumViewRequest
import pdb.app.chat.R
import pdb.app.chat.bubble.BubbleFeelingSheet
import pdb.app.chat.bubble.FeelingStatusView
import pdb.app.chat.databinding.FragmentMessageRequestsBinding
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.track.Track
import unnamed.DpConverter
import unnamed.FragmentUtils
import unnamed.LoadStateCallbacks
import unnamed.OnItemClickListener
import kotlinx.coroutines.flow.filterNotNull
import unnamed.logErrors
import unnamed.viewBinding

class MessageRequestsFragment : BaseUserNoStateFragment<MessageRequestsViewModel>(
    R.layout.fragment_message_requests,
    MessageRequestsViewModel::class.java
), View.OnClickListener, OnItemClickListener {

    private val binding by viewBinding(FragmentMessageRequestsBinding::bind)
    private val channelsAdapter = ChatChannelsAdapter()

    override fun onClick(v: View?) {
        when (v?.id) {
            pdb.app.base.R.id.nav_back -> FragmentUtils.handleBackPressed(this)
            R.id.changeBubbleFeeling -> launchCoroutine {
                BubbleFeelingSheet().show(parentFragmentManager, "BubbleFeelingSheet")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolBar.setClickListener(this)

        val bubbleStatusItem = FeelingStatusView(requireContext()).apply {
            id = R.id.changeBubbleFeeling
            setOnClickListener(this@MessageRequestsFragment)
        }
        binding.toolBar.addRightView(bubbleStatusItem, DpConverter.dpToPx(26)) {
            marginEnd = DpConverter.dpToPx(12)
        }

        this.binding.rvChannelList.layoutManager = LinearLayoutManager(requireContext())
        this.channelsAdapter.callback = this
        // With no item animator, each submitted list is applied without change animations.
        this.binding.rvChannelList.itemAnimator = null
        // The wrapper's own loading, empty, error and no-more views are turned off. Load states go
        // to stateLayout through loadingListener, and the footer is a LoadStatusView set to a 100
        // dp auto-load distance.
        this.binding.rvChannelList.adapter = channelsAdapter.withLoadMore(
            lifecycle,
            showLoadingView = false,
            showEmptyView = false,
            showErrorView = false,
            showNoMoreView = false,
            loadMoreView = LoadStatusView(
                requireContext(),
                autoLoadMoreDistanceDp = 100
            ),
            loadMoreCallback = {
                viewModel.loadMore(viewLifecycleOwner)
            },
            loadingListener = LoadStateCallbacks.create(binding.stateLayout)
        )
        // Retry goes through the adapter's load request, so it uses the same path as the load-more
        // callback.
        this.binding.stateLayout.setOnErrorRetryClick { channelsAdapter.requestLoad() }
        launchCoroutine {
            viewModel.channelsState()
                .onEach {
                    // Emissions that arrive after the lifecycle is destroyed are dropped.
                    if (lifecycle.currentState == Lifecycle.State.DESTROYED) return@onEach
                    // States without a result are skipped, so the list keeps its last contents.
                    val data = it.result ?: return@onEach
                    // Only jump to the top when the list was empty before this update
                    val needScrollTop =
                        channelsAdapter.itemCount <= 0
                    // The callback runs once the list is applied. For example, a first page of 20
                    // items arriving at an adapter with 0 items scrolls to the top, while a later
                    // page arriving at 20 items does not. The view check covers the case where the
                    // view is gone before the callback runs.
                    channelsAdapter.submitListWithCallback(data) {
                        if (needScrollTop && this@MessageRequestsFragment.view != null) {
                            binding.rvChannelList.scrollToPosition(0)
                        }
                    }
                }
                .logErrors()
                .collect()
        }

        launchCoroutine {
            userContext.userInfoFlow().filterNotNull()
                .map { it.relationshipStatus }
                .onEach {
                    if (lifecycle.currentState == Lifecycle.State.DESTROYED) return@onEach
                    // A null relationship status passes a null id to showStatus.
                    bubbleStatusItem.showStatus(it?.id)
                }
                .logErrors()
                .collect()
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // Clicks on rows that are not ChatChannel items are ignored.
        val channel =
            channelsAdapter.getItem(position) as? ChatListItem.ChatChannel ?: return
        when (view.id) {
            R.id.tvMute -> {
                // Mute is toggled by passing the opposite of the channel's current state.
                viewModel.setMuted(channel, !channel.isMuted)
            }

            R.id.tvLeave -> {
                viewModel.showDeleteDialog(requireContext(), channel)
            }

            // Tapping a channel that is not blurred does nothing here.
            R.id.channelLayout -> when {
                channel.isBlur -> {
                    Track.getPremiumShow("reveal_request_received")
                    BillingSubscriberFragment.launcher.show(
                        parentFragmentManager,
                        PremiumViewRequest()
                    )
                }
            }
        }
    }
}
