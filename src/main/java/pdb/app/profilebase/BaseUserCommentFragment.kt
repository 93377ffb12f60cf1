package pdb.app.profilebase

import androidx.annotation.LayoutRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import pdb.app.common.BaseUserFragment
import pdb.app.common.UserViewModel

/**
 * Base of the user screens that list or show comments, posts and boards: a state-layout user
 * fragment with helpers to reach shared view models and to collect flows while the view is shown.
 */
abstract class BaseUserCommentFragment<T : UserViewModel>(
    @LayoutRes layout: Int,
    vm: Class<out ViewModel>,
    forShared: Boolean = false,
) : BaseUserFragment<T>(layout, vm, forShared) {

    /**
     * The view model of [cls], from the activity when [activityModel] is true, else from this
     * fragment.
     */
    @Suppress("UNCHECKED_CAST")
    fun <VM : ViewModel> loadViewModel(cls: Class<VM>, activityModel: Boolean = false): VM =
        getViewModel(cls, activityModel) as VM

    /**
     * The activity's view model of [cls], or null when the fragment is not attached.
     */
    fun <VM : ViewModel> findInstance(cls: Class<VM>): VM? {
        val activity = activity ?: return null
        return ViewModelProvider(activity)[cls]
    }

    /**
     * Runs [block] each time the view reaches STARTED, and cancels it when the view stops.
     */
    fun observe(block: suspend CoroutineScope.() -> Unit): Job =
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, block)
        }
}
