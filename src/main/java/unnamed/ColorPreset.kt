package unnamed

/**
 * A label style of the story editor: fill [color], the ring drawn round its swatch, the text
 * colour on that fill, and the [label] it is saved under.
 */
data class ColorPreset(
    val color: Int,
    val strokeColor: Int,
    val textColor: Int,
    val label: StickerColor,
) {
    /** The label's fill. */
    val backgroundColor: Int get() = color

    val colorLabel: StickerColor get() = label
}
