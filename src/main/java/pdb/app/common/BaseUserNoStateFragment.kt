package pdb.app.common

import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModel
import pdb.app.base.ui.BaseFragment

abstract class BaseUserNoStateFragment<T: UserViewModel>(
    @LayoutRes layoutResId: Int,
    private val vm: Class<out ViewModel>,
    private val activityModel: Boolean = false,
    val nameInTrack: Boolean = false,
) : BaseFragment<T>(layoutResId, vm, activityModel) {

    /** The page's user view model: the one this fragment resolves from vm. */
    fun getUserViewModel(): T = viewModel

    /**
     * Calls UserContext.current() each time it is read and is never stored.
     */
    val userContext get() = UserContext.current()
}
