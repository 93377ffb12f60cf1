package unnamed

import android.graphics.Bitmap

/**
 * An effect drawn from one bitmap into another (input may be output, to work in place).
 */
interface VisualEffect {
    fun applyEffect(inputBitmap: Bitmap, outputBitmap: Bitmap)

    fun recycle()
}
