package unnamed

import java.util.Collections

/** Remembers which image models have been shown once, so they are not shown as loading again. */
object ImageLoadTracker {

    private val loaded = Collections.synchronizedSet(HashSet<Any>())

    @JvmStatic
    fun markLoaded(model: Any?) {
        if (model != null) loaded.add(model)
    }

    @JvmStatic
    fun isLoaded(model: Any?): Boolean = model != null && loaded.contains(model)
}
