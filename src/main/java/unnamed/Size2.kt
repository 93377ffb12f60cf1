/*
 * Width and height pair. DEFAULT sets both dimensions to Undefined and is exposed to Java as a
 * static field.
 */
package unnamed

data class Size(
    val width: Dimension,
    val height: Dimension
) {
    companion object {
        @JvmField
        val DEFAULT = Size(
            Dimension.Undefined,
            Dimension.Undefined,
        )
    }
}
