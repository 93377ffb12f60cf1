package unnamed

import android.graphics.Bitmap
import android.graphics.Color

/**
 * Colours read from pictures.
 */
object BitmapColors {
    /**
     * The average colour of the square at the bottom of [bitmap] (as wide as the picture), sampled
     * on a grid of at most 32 by 32 pixels.
     */
    fun extractSquareBottom(bitmap: Bitmap): Int {
        val side = minOf(bitmap.width, bitmap.height)
        if (side <= 0) return Color.BLACK
        val top = bitmap.height - side
        val step = maxOf(1, side / 32)
        var r = 0L
        var g = 0L
        var b = 0L
        var n = 0L
        var y = top
        while (y < bitmap.height) {
            var x = 0
            while (x < side) {
                val c = bitmap.getPixel(x, y)
                r += Color.red(c)
                g += Color.green(c)
                b += Color.blue(c)
                n++
                x += step
            }
            y += step
        }
        return Color.rgb((r / n).toInt(), (g / n).toInt(), (b / n).toInt())
    }
}
