package unnamed

import android.view.View
import androidx.annotation.IdRes

/**
 * The child view with that id, looked up on first use.
 */
fun <T : View> View.lazyFindView(@IdRes id: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id) }
