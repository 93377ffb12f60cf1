/*
 * Defines a sealed, iterable list contract in which items are read and written by their position.
 */
package unnamed

sealed class ObjectList<Value> : Iterable<Value> {
    abstract operator fun get(position: Int): Value

    abstract fun set(position: Int, value: Value)

    abstract override fun iterator(): Iterator<Value>

    abstract val size: Int
}
