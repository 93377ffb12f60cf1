/*
 * Immutable attribute sets where each attribute sits in a slot chosen by its key, through an index
 * cache shared by the companion. The constructor registers every given attribute. The set
 * operations rebuild new sets through create, which hands back the shared EMPTY instance for an
 * empty result. Two sets can be paired slot by slot because they share one index cache.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

class AttributeSet2(list: List<Attribute>) : AttributeSetBase() {
    constructor(it: Attribute) : this(listOf(it))

    init {
        list.forEach {
            registerComponent(it.key, it)
        }
    }

    companion object : IndexCacheBase() {

        val EMPTY = AttributeSet2(emptyList())

        fun empty(): AttributeSet2 = EMPTY

        fun create(attributes: List<Attribute>): AttributeSet2 =
            if (attributes.isEmpty()) empty() else AttributeSet2(attributes)

        /**
         * Looks the key up without locking first and takes the lock only on a miss, so an index is
         * computed at most once per key even under concurrent first use.
         */
        override fun ConcurrentHashMap<String, Int>.getOrCreateIndex(
            key: String,
            compute: (String) -> Int
        ): Int {
            // checked again under the map lock before computing a new index
            return get(key) ?: synchronized(this) {
                get(key) ?: compute(key).also { putIfAbsent(key, it) }
            }
        }

    }

    override fun factory() = Companion as IndexCacheBase

    /**
     * Pairs both sets slot by slot; a slot empty on both sides becomes null and mapNotNull drops
     * it, so the result holds only keys present in either set.
     */
    infix fun union(other: AttributeSet2): AttributeSet2 {
        return if (this.isEmpty() && other.isEmpty()) this else indexes().map { i ->
            this.arrayMap[i] to other.arrayMap[i]
        }.mapNotNull { (left, right) ->
            if (left == null) {
                // The right attribute's own union is called with the null left side, so a key
                // present only in the other set still comes through.
                right?.union(left)
            } else {
                left.union(right)
            }
        }.let(AttributeSet2::create)
    }

    /**
     * Tests by key slot only, so an attribute with the same key but a different value also counts
     * as contained.
     */
    operator fun contains(attribute: Attribute): Boolean {
        return this.arrayMap[getIndex(attribute.key)] != null
    }

    /**
     * Follows the same slot pairing as union, with each attribute's own intersect deciding what a
     * slot yields.
     */
    infix fun intersect(other: AttributeSet2): AttributeSet2 = if (this.isEmpty() && other.isEmpty()) this else indexes().map { i ->
        this.arrayMap[i] to other.arrayMap[i]
    }.mapNotNull { (left, right) ->
        if (left == null) {
            right?.intersect(left)
        } else {
            left.intersect(right)
        }
    }.let(AttributeSet2::create)

    /**
     * Because contains goes by key, adding an attribute whose key is already taken returns this
     * set unchanged rather than replacing the value.
     */
    fun with(attribute: Attribute): AttributeSet2 = when {
        contains(attribute) -> this
        isEmpty() -> AttributeSet2(attribute)
        else -> create(this.toList() + attribute)
    }

    /**
     * Unlike contains, removal filters by equality with the whole attribute, so one with a
     * matching key but a different value stays in the set.
     */
    fun without(attribute: Attribute): AttributeSet2 = when {
        isEmpty() -> this
        else -> arrayMap.filter { it != attribute }.let {
            when {
                // If nothing was filtered out, the same instance is returned and no new set is
                // built.
                it.size == arrayMap.size -> this
                else -> create(it)
            }
        }
    }
}
