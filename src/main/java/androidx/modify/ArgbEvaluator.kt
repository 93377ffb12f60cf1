package androidx.modify

import android.animation.TypeEvaluator
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Blends two ARGB color ints: alpha straight, the color channels in linear light so the midpoints
 * don't darken. (The app's own evaluator, kept in the package its callers import it from.)
 */
class ArgbEvaluator : TypeEvaluator<Any> {

    override fun evaluate(fraction: Float, startValue: Any, endValue: Any): Any {
        val start = startValue as Int
        val end = endValue as Int
        val a = lerp((start ushr 24 and 0xff) / 255f, (end ushr 24 and 0xff) / 255f, fraction)
        val r = blend(start shr 16 and 0xff, end shr 16 and 0xff, fraction)
        val g = blend(start shr 8 and 0xff, end shr 8 and 0xff, fraction)
        val b = blend(start and 0xff, end and 0xff, fraction)
        return ((a * 255f).roundToInt() shl 24) or (r shl 16) or (g shl 8) or b
    }

    private fun lerp(from: Float, to: Float, fraction: Float) = from + fraction * (to - from)

    private fun blend(from: Int, to: Int, fraction: Float): Int {
        val linear = lerp((from / 255f).pow(2.2f), (to / 255f).pow(2.2f), fraction)
        return (linear.pow(1 / 2.2f) * 255f).roundToInt().coerceIn(0, 255)
    }

    companion object {
        private val instance = ArgbEvaluator()

        @JvmStatic
        fun getInstance(): ArgbEvaluator = instance
    }
}
