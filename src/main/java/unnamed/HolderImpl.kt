/*
 * Holds a value with optional start and stop handlers, plus a defaultHandler built once at
 * construction.
 */
package unnamed

internal class HolderImpl(
    override val value: Any?,
    override val onStart: ((Any?, Any?, Any?) -> Unit)?,
    override val onStop: ((Any?, Any?, Any?) -> Unit)? = null
) : Holder {
    override val defaultHandler: (Any?, Any?, Any?) -> Unit = createDefaultHandler()
}
