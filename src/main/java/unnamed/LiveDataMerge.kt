package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

object LiveDataMerge {
    /** A live value made of the latest values of [a] and [b]. */
    fun <A, B, R> combine(a: LiveData<A>, b: LiveData<B>, transform: (A?, B?) -> R): LiveData<R> =
        MediatorLiveData<R>().apply {
            addSource(a) { value = transform(it, b.value) }
            addSource(b) { value = transform(a.value, it) }
        }
}
