package unnamed

import android.graphics.Typeface

/**
 * The same family at weight (100..1000) and the given slant.
 */
fun Typeface.withWeight(weight: Int, italic: Boolean): Typeface = Typeface.create(this, weight, italic)

@JvmName("withWeightOf")
fun withWeight(typeface: Typeface, weight: Int, italic: Boolean): Typeface = typeface.withWeight(weight, italic)
