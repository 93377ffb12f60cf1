package pdb.app.inbox

import android.view.View
import android.view.View.OnClickListener
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.delay
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.LabelAdapter
import app.base.ui.popup.MenuPopup
import app.base.ui.popup.MenuPopup.MenuItem
import pdb.app.base.wigets.LoadStatusView
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserFragment
import pdb.app.common.track.Track
import pdb.app.inbox.adapter.InboxAdapter
import pdb.app.inbox.databinding.FragmentInboxNotifyBinding
import pdb.app.inbox.tabs.AwardsInboxPagerFragment
import pdb.app.inbox.tabs.LikesInboxPagerFragment
import pdb.app.inbox.tabs.RepliesMentionInboxPagerFragment
import pdb.app.inbox.tabs.SystemInboxPagerFragment
import pdb.app.repo.inbox.InboxMessage
import unnamed.inboxRepo
import unnamed.AppAlertDialog
import unnamed.AppAlertDialog.AlertAction
import unnamed.AwardThanksHelper
import unnamed.DpConverter
import unnamed.EventBus
import unnamed.FragmentUtils
import unnamed.InboxItem
import unnamed.OnItemClickListener
import unnamed.SpacingDecoration
import unnamed.UserListEvent
import unnamed.addFragment
import unnamed.ViewBindingProperty
import unnamed.clipToCircle
import unnamed.firstWithFlow
import unnamed.getColorCompat
import unnamed.lazyNone

class InboxNotifyFragment : BaseUserFragment<InboxNotifyViewModel>(R.layout.fragment_inbox_notify, InboxNotifyViewModel::class.java, true),
    OnClickListener, OnItemClickListener {

    // Bind to the content view when the root is wrapped in a StateLayout
    private val binding: FragmentInboxNotifyBinding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        if (root is StateLayout) {
            FragmentInboxNotifyBinding.bind(root.findContentView() ?: fragment.requireView())
        } else {
            FragmentInboxNotifyBinding.bind(fragment.requireView())
        }
    }

    private val inboxAdapter by lazyNone {
        InboxAdapter(SpacingDecoration(FragmentUtils.getColor(this@InboxNotifyFragment, pdb.app.base.R.color.gray_06), 1, DpConverter.toPx(12)))
    }

    private fun showDeletePopup(view: View, message: InboxItem, position: Int) {
        val context = view.context

        MenuPopup(context)
            .showMenuList(listOf(
                MenuItem(
                    id = pdb.app.base.R.id.common_delete,
                    text = context.getString(pdb.app.wording.R.string.common_delete),
                    icon = pdb.app.base.R.drawable.ic_delete_bin,
                    color = context.getColorCompat(pdb.app.base.R.color.sematic_error)
                )
            )) onDeleteClick@{ item ->
                when (item.id) {
                    pdb.app.base.R.id.common_delete -> {
                        context.getString(pdb.app.wording.R.string.alert_prceed_deleted).let { title ->
                            context.getString(pdb.app.wording.R.string.alert_proceed_delete_content).let { description ->
                                AppAlertDialog(context, title, description,
                                    clickListener = onDeleteAlertClick@{ alertItem ->
                                        val menuId = alertItem.id
                                        when (menuId) {
                                            pdb.app.base.R.id.common_delete -> {
                                                viewModel.deleteMessage(message.getId(), message.source(), position)
                                            }
                                        }
                                    }
                                ).addActionsArray(
                                    arrayOf(
                                        AlertAction(pdb.app.base.R.id.common_cancel, context.getString(pdb.app.wording.R.string.common_cancel)),
                                        AlertAction(pdb.app.base.R.id.common_delete, context.getString(pdb.app.wording.R.string.common_delete), color = context.getColorCompat(pdb.app.base.R.color.sematic_error))
                                    )
                                ).show()
                            }
                        }
                    }
                }
            }.showAnchored(view)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.likeSpace -> activity?.let { activity -> addFragment(LikesInboxPagerFragment(), addToBackStack = true) }
            R.id.repliesSpace -> activity?.let { activity -> addFragment(RepliesMentionInboxPagerFragment(), addToBackStack = true) }
            R.id.followerSpace -> activity?.let { activity -> addFragment(AwardsInboxPagerFragment(), addToBackStack = true) }
            R.id.systemSpace -> activity?.let { activity -> addFragment(SystemInboxPagerFragment(), addToBackStack = true) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        launch {
            AwardThanksHelper.prepare(requireContext())
        }

        binding.likeSpace.setOnClickListener(this)
        binding.repliesSpace.setOnClickListener(this)
        binding.followerSpace.setOnClickListener(this)
        binding.systemSpace.setOnClickListener(this)

        binding.ivFollowersInbox.background?.mutate()?.setAlpha(25)
        binding.ivLikeInbox.background?.mutate()?.setAlpha(25)
        binding.ivRepliesInbox.background?.mutate()?.setAlpha(25)
        binding.ivSystemInbox.background?.mutate()?.setAlpha(25)
        binding.ivFollowersInbox.clipToCircle()
        binding.ivLikeInbox.clipToCircle()
        binding.ivRepliesInbox.clipToCircle()
        binding.ivSystemInbox.clipToCircle()

        binding.srl.setOnRefreshListener {
            launch {
                viewModel.reset()
                inboxAdapter.retryLoad()
                delay(300)
                binding.srl.isRefreshing = false
            }
        }

        Track.instance.inboxView()

        inboxAdapter.callback = this

        launch {
            userContext.inboxRepo().observeSummary().firstWithFlow { summary ->
                binding.likeBadge.setCount(summary.unreadLike)
                binding.repliesBadge.setCount(summary.unreadReplyAndMention)
                binding.followerBadge.setCount(summary.unreadAward)
                binding.systemBadge.setCount(summary.unreadSystem)
            }
        }

        binding.rvContent.run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = inboxAdapter.withLoadMore(
                lifecycle,
                showLoadingFooter = false,
                showLoading = false,
                // Rows come from messageFlow below; filling each page in as well listed a row twice.
                autoFillResult = false,
                // No end footer row: the status view below draws the list's end (one footer line).
                showNoMore = false,
                loadStatusView = LoadStatusView(context = requireContext(), mimHeightDP = 100),
                createFlow = { viewModel.loadMoreAllInbox() }
            ).also { adapter -> adapter.addAdapter(0, LabelAdapter(getString(pdb.app.wording.R.string.common_all), FragmentUtils.getColor(this@InboxNotifyFragment, pdb.app.base.R.color.gray_01), 14f, paddingTop = DpConverter.toPx(8),
                paddingStart = DpConverter.toPx(12), fontWeight = 600)) }
        }

        launch {
            viewModel.messageFlow.firstWithFlow { list ->
                inboxAdapter.replaceAll(list)
            }
        }

        launch {
            EventBus.watch { event ->
                when (event) {
                    is UserListEvent -> {
                        if (!parentFragmentManager.isStateSaved) {
                            (getViewModel(InboxViewModel::class.java, true) as InboxViewModel).setUsers(event.users)
                            UserListSheet.show(parentFragmentManager, event.title)
                        }
                    }
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        when (adapter) {
            is InboxAdapter -> {
                when (view.id) {
                    R.id.ivMore -> showDeletePopup(view, adapter.getItem(position) as InboxItem, position)

                    R.id.inboxAwardThank -> {
                        (inboxAdapter.getItem(position) as? InboxMessage)?.let { message ->
                            message.getId().let { messageId ->
                                viewModel.markAwardThanked(messageId)
                            }
                        }
                    }
                }
            }
        }
    }
}
