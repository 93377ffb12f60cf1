/*
 * Caches a suspending initializer's result per key and can be called like a suspend function,
 * which uses the same lookup.
 */
package unnamed

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.Collections

class MutexMemoizer<K, T>(private  val initializer: suspend (K) -> T): suspend (K) -> T {
    private val cache: MutableMap<K, T> = Collections.synchronizedMap(hashMapOf<K, T>())
    private val mutex = Mutex()

    suspend fun getOrCompute(key: K): T {
        val cachedValue = cache[key]
        if (cachedValue != null)
            return cachedValue
        return mutex.withLock {
            // The check is repeated under the lock so a waiting caller does not compute the key
            // again. A null result is never cached.
            val cachedValue2 = cache[key]
            if (cachedValue2 != null)
                cachedValue2
            else {
                val newValue = initializer(key)
                cache[key] = newValue
                newValue
            }
        }
    }

    override suspend fun invoke(key: K): T {
        return getOrCompute(key)
    }
}
