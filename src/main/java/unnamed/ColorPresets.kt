/*
 * Builds the story editor's label presets fresh on each call: one shared ring colour, then one
 * preset per StickerColor with a fixed or resource fill and a black or white text colour.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import pdb.app.base.R

/**
 * The label styles the story editor offers, one for each [StickerColor], in that order; the first
 * is the default.
 */
object ColorPresets {

    fun presets(context: Context): List<ColorPreset> {
        val ring = context.getColorCompat(R.color.solid_whitetrans_20)
        // Mapping over values() keeps enum declaration order, so list.first() in fromColorLabel is
        // the first constant; the when has no else branch, so adding a StickerColor does not
        // compile until it gets a branch.
        return StickerColor.values().map { label ->
            when (label) {
                StickerColor.white -> ColorPreset(Color.WHITE, ring, Color.BLACK, label)
                StickerColor.black -> ColorPreset(Color.BLACK, ring, Color.WHITE, label)
                StickerColor.wizz -> ColorPreset(context.getColorCompat(R.color.color_picker_wizz), ring, Color.WHITE, label)
                StickerColor.red -> ColorPreset(Color.rgb(0xE5, 0x39, 0x35), ring, Color.WHITE, label)
                StickerColor.orange -> ColorPreset(Color.rgb(0xFB, 0x8C, 0x00), ring, Color.WHITE, label)
                // Yellow and white fills take black text; every other fill takes white.
                StickerColor.yellow -> ColorPreset(Color.rgb(0xFD, 0xD8, 0x35), ring, Color.BLACK, label)
                StickerColor.green -> ColorPreset(Color.rgb(0x43, 0xA0, 0x47), ring, Color.WHITE, label)
                StickerColor.blue -> ColorPreset(Color.rgb(0x1E, 0x88, 0xE5), ring, Color.WHITE, label)
            }
        }
    }

    fun all(context: Context): List<ColorPreset> = presets(context)

    fun load(context: Context): List<ColorPreset> = presets(context)

    /** The preset saved under [label]; the default one when none is. */
    fun fromColorLabel(label: StickerColor): ColorPreset =
        presets(AppContext.get()).let { list -> list.firstOrNull { it.label == label } ?: list.first() }
}
