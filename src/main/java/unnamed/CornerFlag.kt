package unnamed

/** Which corners of a rounded shape are rounded: one bit a corner, in CornerShape's order. */
enum class CornerFlag(val flag: Int) {
    ALL(0b1111),
}
