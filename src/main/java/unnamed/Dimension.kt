/*
 * Models a size as either a positive pixel count or Undefined; Px compares and hashes by its px
 * value alone, so two Px with the same count are equal, and its toString prints just the number.
 */
package unnamed

sealed class Dimension {
    /**
     * Pixel dimension, must be greater than 0.
     */
    class Px(val px: Int) : Dimension() {

        init {
            require(px > 0) { "px must be > 0." }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Px) return false
            return px == other.px
        }

        override fun hashCode(): Int = px

        override fun toString(): String = px.toString()
    }

    /**
     * An undefined dimension.
     */
    object Undefined : Dimension() {
        override fun toString(): String = "Dimension.Undefined"
    }
}
