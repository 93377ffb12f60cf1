package unnamed

import java.io.Serializable

/**
 * Serializing fails at runtime unless both values are themselves serializable.
 */
data class ValuePair(val first: Any?, val second: Any?): Serializable {
    override fun toString(): String = "($first, $second)"
}
