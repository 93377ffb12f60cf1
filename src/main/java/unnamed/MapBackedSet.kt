package unnamed

import java.io.NotSerializableException
import java.io.Serializable

/**
 * All state lives in the backing map; this set only delegates to it.
 */
class MapBackedSet<E>(private val backing: BackingMap) :
    AbstractMutableSet<E?>(),
    Serializable {
    constructor() : this(BackingMap())

    constructor(i: Int) : this(BackingMap(i))

    @Throws(NotSerializableException::class)
    private fun writeReplace(): Any {
        // Only a read-only backing map can be serialized, and only through SerializationProxy.
        if (backing.isReadOnly) return SerializationProxy(this, 1)
        throw NotSerializableException("The set cannot be serialized while it is being built.")
    }

    /**
     * Adds the specified element to the set.
     */
    override fun add(element: E?): Boolean = backing.addKey(element) >= 0

    override fun addAll(elements: Collection<E?>): Boolean {
        // The check runs before delegating, so it applies even when elements is empty.
        backing.checkIsMutable()
        return super.addAll(elements)
    }

    /**
     * Finishes building the backing map and returns this set, or a shared empty set if it has no elements.
     */
    fun build(): Set<E?> {
        backing.build()
        // An empty set is swapped for the shared EMPTY, so callers may not get this instance back.
        return if (size > 0) this else EMPTY
    }

    override fun clear() {
        backing.clear()
    }

    override fun contains(element: E?) = backing.containsKey(element)

    /**
     * Returns the number of elements in this set.
     */
    override val size: Int
        get() = backing.size

    override fun isEmpty(): Boolean = backing.isEmpty()

    override fun iterator() = backing.keysIterator()

    override fun remove(element: E?): Boolean = backing.removeKey(element) >= 0

    override fun removeAll(elements: Collection<E?>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<E?>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }

    companion object {
        /**
         * Typed as Nothing so one instance can be returned for any element type.
         */
        private val EMPTY = MapBackedSet<Nothing>(BackingMap.Companion.empty())
    }
}
