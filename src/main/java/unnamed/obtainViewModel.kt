package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * The fragment's view model of that class, or the activity's one when fromActivity.
 */
fun <T : ViewModel> Fragment.obtainViewModel(cls: Class<T>, fromActivity: Boolean = false): T =
    ViewModelProvider(if (fromActivity) requireActivity() else this)[cls]

/**
 * The view model of that class kept by owner.
 */
fun <T : ViewModel> obtainViewModel(cls: Class<T>, owner: ViewModelStoreOwner): T = ViewModelProvider(owner)[cls]
