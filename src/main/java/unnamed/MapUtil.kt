package unnamed

object MapUtil {
    /** An empty map of the wanted types. */
    fun <K, V> emptyMap(): Map<K, V> = kotlin.collections.emptyMap()
}
