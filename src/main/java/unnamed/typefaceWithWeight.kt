package unnamed

import android.graphics.Typeface

/**
 * The typeface's family at weight (1..1000) and the given slant.
 */
fun typefaceWithWeight(typeface: Typeface, weight: Int, italic: Boolean): Typeface =
    Typeface.create(typeface, weight.coerceIn(1, 1000), italic)
