/*
 * A bottom sheet that shares the URL in its arguments in one of three ways: copying it to the
 * clipboard, handing it to other apps, or opening a chat with a friend picked from a horizontal
 * list. onViewCreated wires the two buttons to onClick and builds the friends list with load-more
 * paging backed by ShareToViewModel. It then collects the view model's uiState to submit user
 * lists and to switch between the loading, list and empty views. Picking a friend runs
 * onItemClick, which opens the chat either at once or after viewModel.sendToUser replies. The
 * arguments "shareUrl" and "shareContent" are read from the Bundle that Launcher.show fills.
 */
package pdb.app.profilebase.share

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannedString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.base.wigets.PBDTextView
import pdb.app.base.wigets.RouterURLSpan
import pdb.app.common.UserContext
import pdb.app.common.web.PDBHybirdActivity
import pdb.app.profilebase.R
import pdb.app.profilebase.databinding.SheetShareToBinding
import pdb.app.profilebase.mention.MentionAdapter
import unnamed.CustomTypefaceSpan
import unnamed.LoadState
import unnamed.OnItemClickListener
import unnamed.ShareLinks
import unnamed.clipToCircle
import unnamed.consumeIfChangedOrReady
import unnamed.copyToClipboard
import unnamed.firstWithFlow
import unnamed.getColor
import unnamed.getOtherUser
import unnamed.launchInLifecycle
import unnamed.withWeight

class ShareToSheet : BaseBottomSheetDialogFragment(), View.OnClickListener,
    OnItemClickListener {
    /**
     * Created with the fragment rather than the view, so it survives view recreation;
     * onViewCreated wraps it in a load-more adapter and makes this sheet its item-click callback.
     */
    private val mentionAdapter = MentionAdapter()
    /**
     * Lazy, so the ViewModel is resolved on first use and scoped to this fragment rather than to
     * its view.
     */
    private val viewModel: ShareToViewModel by lazy {
        ViewModelProvider(this)[ShareToViewModel::class.java]
    }

    /**
     * Assigned in onCreateView; it is nullable so onViewCreated can return early when it is
     * missing.
     */
    private var binding: SheetShareToBinding? = null

    /**
     * Both branches dismiss the sheet even when the "shareUrl" argument is absent or the context
     * is gone, in which case nothing is copied or sent.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivCopyLink -> {
                requireArguments().getString("shareUrl")?.let {
                    context?.let { context ->
                        copyToClipboard(context, it)
                    }
                }
                dismissAllowingStateLoss()
            }

            R.id.bgShareToOthers -> {
                requireArguments().getString("shareUrl")?.let {
                    context?.let { context ->
                        ShareLinks.sendShareIntent(context, it, viewLifecycleOwner.lifecycle)
                    }
                }
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SheetShareToBinding.inflate(inflater, container, false)
        // binding was assigned on the previous line, so the !! cannot throw here.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        binding.ivCopyLink.clipToCircle()
        binding.bgShareToOthers.clipToCircle()
        binding.ivCopyLink.setOnClickListener(this)
        binding.bgShareToOthers.setOnClickListener(this)
        binding.tvShareToOthers.text =
            getString(pdb.app.wording.R.string.share_to_others_app) + " \uD83E\uDD29"

        binding.rvFriends.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // Captured once, so every later load-more request uses the user context current when the
        // view was created.
        val userContext = UserContext.current()
        binding.rvFriends.adapter =
            mentionAdapter.withLoadMore(
                lifecycle = viewLifecycleOwner.lifecycle,
                showNoMore = false,
                showError = false,
                loadingLayoutId = R.layout.item_share_to_user_loading,
                loadMoreLoad = {
                    viewModel.loadMoreStates(userContext, viewLifecycleOwner)
                }
            )
        mentionAdapter.callback = this
        // Makes the empty text, with its spans, get built only the first time EMPTY arrives; later
        // EMPTY states only toggle visibility.
        var setupEmptyView = true
        launchInLifecycle {
            viewModel
                .uiState
                .firstWithFlow { state ->
                    state.users.consumeIfChangedOrReady { users ->
                        if (users != null) {
                            // True only when the adapter held no items before this submit, so the
                            // first page is shown from its start while appended pages do not jump
                            // the scroll position.
                            val scrollToTop = mentionAdapter.itemCount <= 0
                            mentionAdapter.submitListWithCallback(users) {
                                // The commit callback may run after the view is destroyed, so
                                // scrolling is skipped in that case.
                                if (scrollToTop && this@ShareToSheet.view != null) {
                                    binding.rvFriends.scrollToPosition(0)
                                }
                            }
                        }
                    }
                    state.loadState.consumeIfChangedOrReady {
                        // Only LOADING shows the loading indicator; every other state hides it.
                        if (it == LoadState.LOADING) {
                            showLoading()
                        } else {
                            dismissLoading()
                        }
                        // EMPTY swaps the list for the empty view; any other state restores the
                        // list.
                        if (it == LoadState.EMPTY) {
                            if (setupEmptyView) {
                                showEmptyText(binding.emptyView)
                            }
                            setupEmptyView = false
                            binding.rvFriends.isVisible = false
                            binding.emptyView.isVisible = true
                        } else {
                            binding.rvFriends.isVisible = true
                            binding.emptyView.isVisible = false
                        }
                    }
                }
        }
    }

    private fun showEmptyText(view: PBDTextView) {
        view.enableAutoLink()
        // Passing a no-op means an invalid span range triggers no extra action.
        val builder = PBDTextView.SafeSpannableStringBuilder(rangeInvalidAction = {})
        builder.append(getString(pdb.app.wording.R.string.no_friends_yet))
        builder.append("  ")
        val spans = listOf(
            RouterURLSpan("", onInterceptorClick = {
                PDBHybirdActivity.launchBubble(requireContext())
            }),
            CustomTypefaceSpan(
                typeface = (view.typeface ?: Typeface.DEFAULT)
                    .withWeight(600, italic = false),
                color = getColor(pdb.app.base.R.color.pbdgreen_04),
            )
        )
        // start falls just after the first string and its two spaces, so the spans cover only the
        // "meet new friends" text; for example, a 10-character first string gives start = 12.
        var start = builder.length
        builder.append(getString(pdb.app.wording.R.string.meet_new_friends))
        spans.forEach {
            // With INCLUSIVE_EXCLUSIVE, text inserted at start would take the span but text
            // appended at the end would not.
            builder.setSpan(it, start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        // Copies the builder into an immutable spanned snapshot for the view.
        view.text = SpannedString(builder)
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        val user = mentionAdapter.getItem(position)
        val shareLink = requireArguments().getString("shareUrl")
        val shareContent = requireArguments().getString("shareContent")
        // A ChannelUser already carries a channel, so its chat opens at once, with the other
        // member's id, name and image.
        when (user) {
            is ShareToViewModel.ChannelUser -> {
                val channel = user.channel
                Router.toChat(
                    channelId = channel.id,
                    channelType = channel.type,
                    uid = channel.getOtherUser()?.id,
                    name = channel.getOtherUser()?.name,
                    idCoverName = channel.getOtherUser()?.image,
                    shareUrl = shareLink,
                    shareContent = shareContent,
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                )
                dismissAllowingStateLoss()
            }

            else -> {
                // For every other user, the chat opens only once the view model's callback
                // delivers the channel info, target user and token.
                viewModel.sendToUser(user) {
                    Router.toChat(
                        channelId = it.chatChannelInfo.channelID,
                        channelType = it.chatChannelInfo.type,
                        uid = it.targetUser.id,
                        token = it.token,
                        name = it.targetUser.name(),
                        idCoverName = it.targetUser.coverUrl(),
                        shareUrl = shareLink,
                        shareContent = shareContent,
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                    dismissAllowingStateLoss()
                    true
                }
            }
        }

    }

    companion object Launcher {
        // Opens the sheet from the shareV2 package.
        fun show(
            fm: FragmentManager,
            title: String,
            url: String,
            scene: String? = null,
            lifecycle: Lifecycle? = null,
        ) {
            val dialog = pdb.app.profilebase.shareV2.ShareToSheet()
            // These keys match the ones onClick and onItemClick read; "scene" is stored only when
            // it is non-null.
            dialog.arguments = Bundle().apply {
                putString("shareContent", title)
                putString("shareUrl", url)
                scene?.also {
                    putString("scene", it)
                }
            }
            // The sheet is added under the tag "ShareToSheet".
            dialog.show(fm, "ShareToSheet")
        }
    }
}
