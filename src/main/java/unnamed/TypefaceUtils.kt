package unnamed

import android.graphics.Typeface

object TypefaceUtils {
    /**
     * The typeface's family at weight (1..1000) and the given slant.
     */
    fun create(typeface: Typeface?, weight: Int, italic: Boolean): Typeface =
        Typeface.create(typeface ?: Typeface.DEFAULT, weight.coerceIn(1, 1000), italic)
}
