/*
 * Click callback that does nothing, for places that need a handler.
 */
package unnamed

object EmptyClickAction : () -> Unit {
    override fun invoke() {}
}
