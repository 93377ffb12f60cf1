package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * The view model of that class kept by owner.
 */
fun <T : ViewModel> viewModelOf(cls: Class<T>, owner: ViewModelStoreOwner): T = ViewModelProvider(owner)[cls]
