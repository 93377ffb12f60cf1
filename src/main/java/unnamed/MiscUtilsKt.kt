/*
 * Small independent extension helpers that share no state: flow error logging, nested map lookup,
 * MD5 hex hashing, null-or-empty fallback, URI scheme checks, list comparison, and shortcuts for
 * lazy values, maps, coroutines and UUID strings.
 */
@file:JvmName("MiscUtilsKt")

package unnamed

import android.net.Uri
import java.math.BigInteger
import java.security.MessageDigest
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

/**
 * catch logs any upstream throwable and swallows it, so collectors see the flow complete normally.
 */
fun <T> Flow<T>.logErrors(logTag: String = "PDB"): Flow<T?> = catch { e: Throwable ->
    e.logError(logTag)
}

/**
 * Every key but the last steps one map deeper, and a missing or non-map value makes m null, so the
 * result is null. For example, keys "a","b" on {a={b=1}} return 1.
 */
fun Map<*, *>.getNestedValue(vararg key: String): Any? {
    require(key.isNotEmpty()) { "require at least one key " }
    var m: Map<*, *>? = this
    for (i in key.indices) {
        val currentKey = key[i]
        if (i < key.size - 1) {
            val next = m?.get(currentKey)
            m = next as? Map<*, *>
        }
    }
    return m?.get(key.last())
}

fun String.md5(): String {
    val digest = MessageDigest.getInstance("MD5")
    digest.update(toByteArray())
    // The BigInteger hex form drops leading zeros, so the result can be shorter than 32
    // characters.
    return BigInteger(1, digest.digest()).toString(16)
}

infix fun String?.orIfEmpty(default: () -> String): String = if (isNullOrEmpty()) default() else this

fun Uri.isFileUri() = scheme?.startsWith("file") == true

fun Uri.isHttpUri() = scheme?.startsWith("http") == true

fun <T> List<T>?.areListsEqualBy(other: List<T>?, isSame: (a: T, b: T) -> Boolean): Boolean {
    // Two nulls count as equal, but a null list and an empty list do not, because the null size is
    // not 0.
    if (this?.size != other?.size) return false
    this?.forEachIndexed { i, item ->
        val otherItem = other?.getOrNull(i) ?: return false
        if (!isSame(item, otherItem)) return false
    }
    return true
}

inline fun <T> lazyNone(noinline initializer: () -> T) = lazy(LazyThreadSafetyMode.NONE, initializer)

inline infix fun <T, R> T.applyTo(action: (T) -> R): R = action(this)

fun <K, V> MutableMap<K, V>.removeFirstValue(): V? {
    if (isEmpty()) return null
    // Which entry counts as first follows the map's own key iteration order.
    return remove(keys.first())
}

fun CoroutineScope.launchCoroutine(
    context: CoroutineContext = defaultCoroutineContext(),
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
) = launch(context, start, block)

inline val Boolean.intValue get() = if (this) 1 else 0

fun randomUuid(): String = UUID.randomUUID().toString()

/**
 * Each read produces a new UUID.
 */
inline val randomUuid: String
    get() = UUID.randomUUID().toString()
