/*
 * Shows a full-screen dialog that hosts a Compose moderation screen for one chat channel, placed
 * relative to an anchor rectangle. show() creates the fragment, sets its plain fields and displays
 * it, while onCreateView works out a top offset from the anchor and screen size and passes it to
 * ChannelListModScreen. Choosing an action forwards it to the callback and closes the dialog.
 */
package pdb.app.inbox.social

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.FragmentManager
import pdb.app.base.ui.FullScreenDialogFragment
import pdb.app.chat.channels.ChatListItem
import unnamed.AppUtils
import unnamed.DensityUtils
import unnamed.ModAction
import unnamed.PullDimens
import unnamed.WindowBlurHelper
import unnamed.ChannelListModScreen

class ChannelListModAction : FullScreenDialogFragment() {
    companion object {
        fun show(
            fm: FragmentManager,
            channelItem: ChatListItem.ChatChannel,
            rect: Rect,
            onRequestAction: (ModAction) -> Unit
        ) {
            // Committing a show after the manager has saved its state throws
            // IllegalStateException, so the request is silently dropped instead.
            if (fm.isStateSaved) return

            ChannelListModAction().apply {
                this.channelItem = channelItem
                this.requestCallback = onRequestAction
                this.anchorRect = rect
            }.show(fm, "ChannelListModAction")
        }
    }

    private var channelItem: ChatListItem.ChatChannel? = null
    private var requestCallback: ((ModAction) -> Unit)? = null
    /**
     * A zero-height rect stands for "no anchor" and selects the centred branch in onCreateView.
     */
    private var anchorRect: Rect = Rect(0f, 0f, 0f, 0f)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

            // Centred when there is no anchor, otherwise aligned with the anchor if there is room below it
            val dialogHeightPx = DensityUtils.dpToPx(200)
            // Example for the centred branch: a 2400 px screen and a 600 px dialog give a top of
            // 900, raised to the status bar height if that is larger.
            val desiredTop = if (anchorRect.height <= 0f) {
                ((AppUtils.getScreenHeight() - dialogHeightPx) / 2).coerceAtLeast(PullDimens.statusBarHeight())
            } else {
                val spaceBelow = AppUtils.getScreenHeight() - anchorRect.bottom
                // The dialog keeps the anchor's top only if more than 108 dp plus the navigation
                // bar remain below the anchor; otherwise its 200 dp height is pinned just above
                // the navigation bar.
                if (spaceBelow > DensityUtils.dpToPx(108) + PullDimens.navigationBarHeight()) {
                    anchorRect.top.toInt()
                } else {
                    AppUtils.getScreenHeight() - dialogHeightPx - PullDimens.navigationBarHeight()
                }
            }

            setContent {
                // With no channel item set, nothing is composed.
                channelItem?.let {
                    // Inside this lambda, it is the chosen ModAction, not the channel; the
                    // trailing lambda closes the dialog without sending an action.
                    ChannelListModScreen(it, desiredTop, {
                        requestCallback?.invoke(it)
                        dismissAllowingStateLoss()
                    }) {
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the callback stops a destroyed view from keeping the caller's lambda alive or
        // calling it later.
        requestCallback = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.run {
            WindowBlurHelper(requireContext(), this, blurBehindRadius = 0)
        }
    }
}
