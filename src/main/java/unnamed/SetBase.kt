/*
 * Gives set implementations value-based equality and hashing. Two sets are equal when they hold
 * the same elements, and the hash is the sum of the element hashes, so equal sets have equal
 * hashes.
 */
package unnamed

abstract class SetBase<E> : AbstractSetBase<E>(), Set<E> {
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is Set<*>) {
            return false
        }
        return setsEqual(this, other)
    }

    override fun hashCode(): Int {
        return computeHashCode(this)
    }

    companion object {
        fun setsEqual(c: Set<*>, other: Set<*>): Boolean {
            if (c.size != other.size) {
                return false
            }
            // For two sets of equal size, containing all of the other's elements means the two are
            // equal, so no check in the other direction is needed.
            return c.containsAll(other)
        }

        fun computeHashCode(c: Collection<*>): Int {
            var hashCode = 0
            for (e in c) {
                // Null elements add 0, and Int overflow wraps around, so the order of elements
                // never changes the result.
                hashCode += (e?.hashCode() ?: 0)
            }
            return hashCode
        }
    }
}
