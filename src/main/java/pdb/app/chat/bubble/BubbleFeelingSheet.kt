/*
 * Shows the feelings from the user config as a single-choice list with the current one
 * preselected. A tap marks the row, sends the choice to the server off the main thread, and on
 * success writes it into the shared user info and closes the sheet.
 */
package pdb.app.chat.bubble

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showCommonError
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.UserContext
import pdb.app.repo.user.FeelingStatus
import pdb.app.repo.user.RelationshipStatus
import unnamed.ApiProvider
import unnamed.DpConverter
import unnamed.FeelingApi
import unnamed.OnItemClickListener

/**
 * Lets the user pick how they feel today from the feelings the user config offers. The pick is
 * sent to the server, stored in the user's info and closes the sheet.
 */
class BubbleFeelingSheet : BaseBottomSheetDialogFragment(), OnItemClickListener {

    private val adapter = FeelingStatusAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            val padding = DpConverter.dpToPx(16)
            setPadding(padding, padding, padding, padding)
            // Lets rows scroll under the padding instead of being cut off at its edge.
            clipToPadding = false
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val userContext = UserContext.getOrRestoreContext()
        // orEmpty gives an empty list when the page config is absent, so the sheet then shows no
        // rows.
        val wordings = userContext.userConfigState.value.userPageConfig?.relationshipWordings.orEmpty()
        adapter.callback = this
        (view as RecyclerView).adapter = adapter
        adapter.replaceAll(wordings)
        val current = userContext.ensureUserInfo().value?.userFeeling
        // indexOfFirst returns -1 when the stored feeling matches no wording, and takeIf drops
        // that, so nothing is preselected.
        wordings.indexOfFirst { it.id == current }.takeIf { it >= 0 }?.let { adapter.addSelected(it) }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        val wording = this.adapter.getItemAt(position) ?: return
        // Clearing before adding keeps at most one row selected.
        this.adapter.clearSelected()
        this.adapter.addSelected(position)
        // The coroutine is tied to the view's lifecycle, so the request is cancelled if the
        // sheet's view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            // runCatching turns any thrown error into null, which the check below reports the same
            // way as a failed response.
            val result = runCatching {
                withContext(Dispatchers.IO) {
                    ApiProvider.getRetrofit().create(FeelingApi::class.java)
                        .updateFeeling(UserContext.getCurrentUserId(), FeelingStatus(wording.id))
                }
            }.getOrNull()
            val feeling = result?.data
            // Any error code counts as failure even when data came back, and the sheet then stays
            // open.
            if (feeling == null || result.error.code.isNotEmpty()) {
                AppToast.showCommonError()
                return@launch
            }
            // The Chats bar reads the feeling as the relationship status; both are set.
            UserContext.getOrRestoreContext().updateUserInfo {
                it.copy(userFeeling = feeling.status, relationshipStatus = RelationshipStatus(feeling.status, true))
            }
            // Allowing state loss keeps the dismiss from throwing when the response arrives after
            // the state was saved.
            dismissAllowingStateLoss()
        }
    }
}
