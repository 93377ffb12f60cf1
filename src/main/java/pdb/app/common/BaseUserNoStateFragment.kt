package pdb.app.common

import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModel
import pdb.app.base.ui.BaseFragment

abstract class BaseUserNoStateFragment<T: UserViewModel>(
    @LayoutRes layoutResId: Int,
    private val vm: Class<out ViewModel>,
    private val activityModel: Boolean = false
) : BaseFragment<T>(layoutResId, vm, activityModel) {

    /**
     * Calls UserContext.current() each time it is read and is never stored.
     */
    val userContext get() = UserContext.current()
}
