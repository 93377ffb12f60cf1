/*
 * Fragment base that pins the view model to UserViewModel and exposes the current UserContext,
 * read afresh on each access.
 */
package pdb.app.common

import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModel
import pdb.app.base.ui.BaseStateFragment

abstract class BaseUserFragment<T: UserViewModel>(
    @LayoutRes layoutResId: Int,
    private val vm: Class<out ViewModel>,
    private val activityModel: Boolean = false,
) : BaseStateFragment<T>(layoutResId, vm, activityModel) {

    val userContext get() = UserContext.current()
}
