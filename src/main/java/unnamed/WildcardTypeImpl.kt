/*
 * Implements the reflection WildcardType with at most one upper and one lower bound; STAR has
 * neither and prints as "?".
 */
package unnamed

import java.lang.reflect.Type
import java.lang.reflect.WildcardType

internal class WildcardTypeImpl(
    private val upperBound: Type?,
    private val lowerBound: Type?,
) : WildcardType {

    companion object {
        val STAR = WildcardTypeImpl(null, null)
    }

    /**
     * A missing upper bound is reported as Object, as for an unbounded wildcard.
     */
    override fun getUpperBounds(): Array<Type> = if (upperBound != null) arrayOf(upperBound) else arrayOf(Any::class.java)

    override fun getLowerBounds(): Array<Type> = if (lowerBound != null) arrayOf(lowerBound) else arrayOf()

    /**
     * Compares bound arrays with any WildcardType, so an instance can equal one from another
     * implementation.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is WildcardType) {
            upperBounds.contentEquals(other.upperBounds) && lowerBounds.contentEquals(other.lowerBounds)
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return upperBounds.contentHashCode() xor lowerBounds.contentHashCode()
    }

    override fun toString(): String = typeName

    /**
     * A lower bound takes priority in the name, and an Object upper bound is omitted, so (Object,
     * null) prints "?".
     */
    override fun getTypeName(): String = when {
        lowerBound != null -> "? super ${typeToString(lowerBound)}"
        upperBound != null && upperBound != Any::class.java -> "? extends ${typeToString(upperBound)}"
        else -> "?"
    }
}
