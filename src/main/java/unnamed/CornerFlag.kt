package unnamed

/** Which corners RoundedGradientDrawable rounds, as CornerShape.setCorners bits (1 shl corner index). */
enum class CornerFlag(val flag: Int) {
    ALL(0b1111)
}
