/*
 * Wraps the view inflated by BaseFragment in a StateLayout and returns that wrapper as the
 * fragment's root view.
 */
package pdb.app.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModel
import pdb.app.base.wigets.StateLayout

/**
 * 支持状态的Fragment
 */
abstract class BaseStateFragment<T : ViewModel>(
    @LayoutRes layoutResId: Int,
    private val vm: Class<out ViewModel>,
    private val activityModel: Boolean = false
) : BaseFragment<T>(
    layoutResId,
    vm,
    activityModel
) {
    /**
     * Set only in onCreateView, so reading it earlier throws.
     */
    lateinit var stateLayout: StateLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = StateLayout(requireContext())
        // The !! needs a nonzero layout id, because Fragment returns no view without one; the
        // wrapper gets a generated view id.
        stateLayout = layout.wrapContent(super.onCreateView(inflater, container, savedInstanceState)!!).apply {
            id = View.generateViewId()
        }
        return stateLayout
    }
}
