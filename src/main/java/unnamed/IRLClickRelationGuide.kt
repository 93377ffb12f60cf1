/*
 * A bus event whose identity is only its token, which defaults to the creation time in
 * milliseconds. Two events are equal only when their tokens match.
 */
package unnamed

class IRLClickRelationGuide(private val token: Long = System.currentTimeMillis()): BusEvent {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IRLClickRelationGuide) return false
        return token == other.token
    }

    override fun hashCode(): Int {
        return token.hashCode()
    }

    override fun toString(): String {
        return "IRLClickRelationGuide(token=$token)"
    }
}
