package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Binds once on first read and keeps the binding; for a fragment it is dropped when the
 * fragment's view is destroyed, so the next view gets a fresh one.
 */
class ViewBindingProperty<F : Any, T : ViewBinding>(private val viewBinder: (F) -> T) : ReadOnlyProperty<F, T> {

    private var binding: T? = null

    override fun getValue(thisRef: F, property: KProperty<*>): T {
        binding?.let { return it }
        val newBinding = viewBinder(thisRef)
        if (thisRef is Fragment) {
            thisRef.viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    owner.lifecycle.removeObserver(this)
                    binding = null
                }
            })
        }
        binding = newBinding
        return newBinding
    }
}
