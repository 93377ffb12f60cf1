package unnamed

/**
 * The next button of an onboarding step: whether it shows and can be pressed, its label and
 * whether an arrow follows it. Colours are packed ARGB values; the border and background are
 * used while it is enabled, [color] tints the label and the arrow.
 */
data class NextAction(
    val visible: Boolean = true,
    val enabled: Boolean = false,
    val text: String = "",
    val showArrow: Boolean = true,
    val color: Int = 0xFF000000.toInt(),
    val backgroundColor: Int = 0xFFFFFFFF.toInt(),
    val borderColor: Int = 0xFFFFFFFF.toInt(),
)
