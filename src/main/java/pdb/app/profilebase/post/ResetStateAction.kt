/*
 * Index-taking callback that ignores its argument and always sets the adapter's load state to
 * NONE.
 */
package pdb.app.profilebase.post

import pdb.app.base.ui.StateAdapter
import unnamed.LoadState

/**
 * 重置状态动作：无论传入的数值如何，都将状态设置为 NONE
 */
class ResetStateAction(
    private val stateAdapter: StateAdapter
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        stateAdapter.setState(LoadState.NONE)
    }
}
