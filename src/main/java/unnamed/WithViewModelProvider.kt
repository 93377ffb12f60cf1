package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

/**
 * Makes [fragment] use the view model [provider] gives when it asks its activity for a view model
 * of that class: when the fragment is created, the instance is put into the activity's store
 * unless one of that class is there already. Pages of a pager share their host's view model this
 * way.
 */
fun <F : Fragment> withViewModelProvider(fragment: F, provider: () -> ViewModel): F {
    fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            fragment.lifecycle.removeObserver(this)
            val viewModel = provider()
            val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + viewModel.javaClass.canonicalName
            val store = fragment.requireActivity().viewModelStore
            if (store[key] == null) store.put(key, viewModel)
        }
    })
    return fragment
}
