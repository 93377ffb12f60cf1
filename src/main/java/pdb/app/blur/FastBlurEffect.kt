/*
 * Blurs a bitmap on the CPU in two separable passes, each a sliding window whose weights form a
 * triangle peaking at the centre pixel. renderInto reads the input into pixels, runs a horizontal
 * pass from pixels into the red, green and blue arrays, then a vertical pass from those arrays
 * back into pixels, and writes pixels to output. The arrays are kept in fields between calls and
 * reallocated only when their needed size changes. recycle drops them all, so the next render
 * allocates them again.
 */
package pdb.app.blur

import android.graphics.Bitmap
import kotlin.math.abs

class FastBlurEffect(radius: Float = 8.0f) : BlurEffect(radius) {
    // 缓存数组 在bitmap尺寸发生改变时把数组也重新创建
    var pixels: IntArray? = null
    var red: IntArray? = null
    var green: IntArray? = null
    var blue: IntArray? = null
    /**
     * Holds the index of the pixel entering the window for each column (horizontal pass) or the
     * row offset for each row (vertical pass); both passes share it, sized to the larger side.
     */
    var vMin: IntArray? = null
    /**
     * Lookup table turning a weighted channel sum into its average, so the inner loops never
     * divide.
     */
    var divTable: IntArray? = null


    override fun renderInto(input: Bitmap, output: Bitmap) {
        // Throws IllegalStateException when the sizes differ; every index below assumes one shared
        // width and height.
        check(input.width == output.width && input.height == output.height)

        // Fractions are truncated and negatives become 0, e.g. 8.7 gives 8 and -3 gives 0.
        val _radius = radius.toInt().coerceAtLeast(0)
        if (_radius == 0 && input === output) {
            return
        }

        val w = input.width
        val h = input.height

        ensurePixels(input)
        val pixels = pixels!!
        input.getPixels(pixels, 0, w, 0, 0, w, h)
        // With a zero radius and two distinct bitmaps the result is a plain copy.
        if (_radius == 0) {
            output.setPixels(pixels, 0, w, 0, 0, w, h)
            return
        }

        ensureRgbBuffers(input)
        val r = red!!
        val g = green!!
        val b = blue!!

        val wm = w - 1
        val hm = h - 1
        val div = _radius * 2 + 1
        // vmin is filled lazily: on row 0 in the horizontal pass and on column 0 in the vertical
        // pass.
        ensureVMin(maxOf(w, h))
        val vmin = vMin!!
        // divsum equals radius + 1, and the weights sum to divsum squared: radius 2 gives weights
        // 1,2,3,2,1, sum 9 = 3 * 3.
        val divsum = (div + 1) shr 1
        val divTableSize = divsum * divsum * 256
        ensureDivTable(divTableSize)
        val dv = divTable!!
        // 除法查表
        run {
            var q = 0
            // Rebuilt on every call because the divisor depends on the radius; radius 2 gives a
            // table of 9 * 256 = 2304 entries, dv[i] = i / 9, enough for the largest sum 255 * 9 =
            // 2295.
            for (i in 0..<divTableSize) {
                dv[i] = q / (divsum * divsum)
                q++
            }
        }

        // Ring buffer of the div pixels currently in the window, one RGB triple each.
        val stack = Array(div) { IntArray(3) }
        // Weight of the centre pixel; a pixel at distance d from the centre weighs r1 - d.
        var r1 = _radius + 1

        var rIn: Int
        var gIn: Int
        var bIn: Int
        var rOutSum: Int
        var gOutSum: Int
        var bOutSum: Int
        var rSum: Int
        var gSum: Int
        var bSum: Int
        var p: Int
        var sir: IntArray
        var rbs: Int
        var yi = 0
        var yw = 0

        // 水平方向模糊 结果写入 r g b
        for (y in 0..<h) {
            rIn = 0; gIn = 0; bIn = 0
            rOutSum = 0; gOutSum = 0; bOutSum = 0
            rSum = 0; gSum = 0; bSum = 0
            for (i in -_radius.._radius) {
                // Indices are clamped to [0, wm], so the window repeats the first pixel to the
                // left of the row and the last one past its end.
                p = pixels[yi + minOf(wm, maxOf(i, 0))]
                sir = stack[i + _radius]
                sir[0] = (p and 0xff0000) shr 16
                sir[1] = (p and 0x00ff00) shr 8
                sir[2] = p and 0x0000ff
                rbs = r1 - abs(i)
                rSum += sir[0] * rbs
                gSum += sir[1] * rbs
                bSum += sir[2] * rbs

                // rOutSum collects the centre and left half, rIn the right half; together they let
                // the weighted sum slide without recomputing it.
                if (i > 0) {
                    rIn += sir[0]
                    gIn += sir[1]
                    bIn += sir[2]
                } else {
                    rOutSum += sir[0]
                    gOutSum += sir[1]
                    bOutSum += sir[2]
                }
            }
            // The pointer starts at the centre slot of the ring buffer.
            var stackPointer = _radius

            for (x in 0..<w) {
                r[yi] = dv[rSum]
                g[yi] = dv[gSum]
                b[yi] = dv[bSum]

                // Moving one step right lowers the weight of every centre-and-left pixel by 1, so
                // their plain sum is subtracted.
                rSum -= rOutSum
                gSum -= gOutSum
                bSum -= bOutSum

                // Adding div keeps the value non-negative before the modulo; this slot holds the
                // leftmost pixel, which now leaves the window.
                var stackStart = stackPointer - _radius + div
                sir = stack[stackStart % div]

                rOutSum -= sir[0]
                gOutSum -= sir[1]
                bOutSum -= sir[2]

                if (y == 0) {
                    // Computed on the first row only; every later row reuses the same column
                    // offsets.
                    vmin[x] = minOf(x + _radius + 1, wm)
                }
                p = pixels[yw + vmin[x]]

                sir[0] = (p and 0xff0000) shr 16
                sir[1] = (p and 0x00ff00) shr 8
                sir[2] = p and 0x0000ff

                rIn += sir[0]
                gIn += sir[1]
                bIn += sir[2]

                // The incoming pixel and the rest of the right half each gain 1 in weight.
                rSum += rIn
                gSum += gIn
                bSum += bIn

                // The next pixel becomes the centre, so it moves from the right-half sum to the
                // left-half sum below.
                stackPointer = (stackPointer + 1) % div

                sir = stack[stackPointer % div]

                rOutSum += sir[0]
                gOutSum += sir[1]
                bOutSum += sir[2]

                rIn -= sir[0]
                gIn -= sir[1]
                bIn -= sir[2]

                yi++
            }
            yw += w
        }
        // 垂直方向模糊 结果写回 pixels
        for (x in 0..<w) {
            var rIn2 = 0
            var gIn2 = 0
            var bIn2 = 0
            var rOutSum2 = 0
            var gOutSum2 = 0
            var bOutSum2 = 0
            var rSum2 = 0
            var gSum2 = 0
            var bSum2 = 0
            // Starts radius rows above the top; maxOf(0, yp) clamps those rows to row 0.
            var yp = -_radius * w
            for (i in -_radius.._radius) {
                yi = maxOf(0, yp) + x

                val sir = stack[i + _radius]

                sir[0] = r[yi]
                sir[1] = g[yi]
                sir[2] = b[yi]

                val rbs2 = r1 - abs(i)

                rSum2 += r[yi] * rbs2
                gSum2 += g[yi] * rbs2
                bSum2 += b[yi] * rbs2

                if (i > 0) {
                    rIn2 += sir[0]
                    gIn2 += sir[1]
                    bIn2 += sir[2]
                } else {
                    rOutSum2 += sir[0]
                    gOutSum2 += sir[1]
                    bOutSum2 += sir[2]
                }

                // Stops advancing at the last row, so taps below the bitmap repeat row hm when the
                // radius exceeds the height.
                if (i < hm) {
                    yp += w
                }
            }
            yi = x
            var stackPointer2 = _radius
            for (y in 0..<h) {
                // Alpha is taken from pixels, which the horizontal pass left untouched, so the
                // input alpha survives the blur.
                p = (pixels[yi] and -0x1000000) or (dv[rSum2] shl 16) or (dv[gSum2] shl 8) or dv[bSum2]

                pixels[yi] = p

                rSum2 -= rOutSum2
                gSum2 -= gOutSum2
                bSum2 -= bOutSum2

                val stackStart = stackPointer2 - _radius + div
                val sir = stack[stackStart % div]

                rOutSum2 -= sir[0]
                gOutSum2 -= sir[1]
                bOutSum2 -= sir[2]

                if (x == 0) {
                    // Stored as row start offsets (row times w), clamped to the last row.
                    vmin[y] = minOf(y + r1, hm) * w
                }
                p = x + vmin[y]

                sir[0] = r[p]
                sir[1] = g[p]
                sir[2] = b[p]

                rIn2 += sir[0]
                gIn2 += sir[1]
                bIn2 += sir[2]

                rSum2 += rIn2
                gSum2 += gIn2
                bSum2 += bIn2

                stackPointer2 = (stackPointer2 + 1) % div

                val sir2 = stack[stackPointer2]

                rOutSum2 += sir2[0]
                gOutSum2 += sir2[1]
                bOutSum2 += sir2[2]

                rIn2 -= sir2[0]
                gIn2 -= sir2[1]
                bIn2 -= sir2[2]

                yi += w
            }
        }

        output.setPixels(pixels, 0, w, 0, 0, w, h)
    }

    /**
     * Compares only element counts, so a bitmap of the same area but a different shape reuses the
     * array.
     */
    fun ensurePixels(bitmap: Bitmap) {
        val size = bitmap.width * bitmap.height
        if (pixels?.size != size) {
            pixels = IntArray(size)
        }
    }

    fun ensureRgbBuffers(bitmap: Bitmap) {
        val size = bitmap.width * bitmap.height
        if (red?.size != size) {
            red = IntArray(size)
        }
        if (green?.size != size) {
            green = IntArray(size)
        }
        if (blue?.size != size) {
            blue = IntArray(size)
        }
    }

    /**
     * Reallocates whenever the size changes, whether it grows or shrinks.
     */
    fun ensureVMin(size: Int) {
        if (vMin?.size != size) {
            vMin = IntArray(size)
        }
    }

    fun ensureDivTable(size: Int) {
        if (divTable?.size != size) {
            divTable = IntArray(size)
        }
    }

    override fun recycle() {
        super.recycle()
        pixels = null
        red = null
        green = null
        blue = null
        vMin = null
        divTable = null
    }
}
