package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import pdb.app.base.R
import pdb.app.base.wigets.AppTopBar
import pdb.app.common.UserContext

/**
 * Adds the inbox button to a top bar and keeps its badge on the user's unread inbox count while
 * the fragment's view is started.
 */
object UnreadCountBinder {

    fun bindUnreadCount(
        topBar: AppTopBar,
        fragment: Fragment,
        userContext: UserContext,
        tintColorRes: Int,
        onClick: () -> Unit,
    ) {
        val tint = fragment.requireContext().getColor(tintColorRes)
        topBar.prependIconButton(R.id.appTopBaInboxAction, R.drawable.ic_inbox, tint)
            .setOnClickListener { onClick() }
        val owner = fragment.viewLifecycleOwner
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Counts above 99 are shown as "99+"; zero hides the badge.
                userContext.badgeStore().collectSelected({ it.inboxCount }) { count ->
                    val text = when {
                        count <= 0 -> ""
                        count > 99 -> "99+"
                        else -> count.toString()
                    }
                    topBar.showBadge(R.id.appTopBaInboxAction, text)
                }
            }
        }
    }
}
