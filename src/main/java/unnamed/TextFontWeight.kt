package unnamed

/**
 * A text font weight; the same type as FontWeight2.
 */
typealias TextFontWeight = FontWeight2
