package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** The fragment's view model of [clazz]; with [shared] the activity's, so sibling screens share it. */
fun <T : ViewModel> Fragment.getViewModel(clazz: Class<T>, shared: Boolean = false): T =
    ViewModelProvider(if (shared) requireActivity() else this)[clazz]

inline fun <reified T : ViewModel> Fragment.getViewModel(shared: Boolean = false): T =
    getViewModel(T::class.java, shared)
