/*
 * Shortens counts for labels by dividing by the largest of a billion, a million or a thousand that
 * the value reaches and appending B, M or K. Every count and number helper here and at the bottom
 * ends in format, and only the unit flag changes the result. A few unit and colour conversions sit
 * alongside.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.abs

/**
 * Short counts for labels: with units 1234 reads "1.2K", 2500000 "2.5M"; without, the plain
 * number. Also a few colour helpers that the same screens use.
 */
object CountFormatter {

    /**
     * Ordered largest first, so the first size reached wins; 999 reaches none and stays plain.
     */
    private val units = arrayOf(1_000_000_000L to "B", 1_000_000L to "M", 1_000L to "K")

    @JvmStatic
    @JvmOverloads
    fun format(value: Number, useUnit: Boolean = true): String {
        // Fractional input is truncated first: 1234.9 counts as 1234.
        val number = value.toLong()
        if (!useUnit) {
            return number.toString()
        }
        for ((size, unit) in units) {
            if (abs(number) >= size) {
                // One decimal, truncated rather than rounded: 1999 gives 1.999, shown as "1.9K";
                // 2000 gives "2K", since "#" drops a zero decimal.
                val decimal = DecimalFormat("0.#").apply { roundingMode = RoundingMode.DOWN }
                return decimal.format(number.toDouble() / size) + unit
            }
        }
        return number.toString()
    }

    @JvmStatic
    @JvmOverloads
    fun formatCount(value: Number, useUnit: Boolean = true): String = format(value, useUnit)

    @JvmStatic
    @JvmOverloads
    fun formatNullableCount(value: Number?, useUnit: Boolean = true): String? = value?.let { format(it, useUnit) }

    @JvmStatic
    @JvmOverloads
    fun formatPoints(value: Number, useUnit: Boolean = true): String = format(value, useUnit)

    /**
     * 2 gives 2097152, that is 2 × 1024 × 1024.
     */
    @JvmStatic
    fun megabytes(count: Long): Long = count * 1024 * 1024

    /** [color] with its alpha set to [alpha] (0..1). */
    @JvmStatic
    fun adjustAlpha(color: Int, alpha: Float): Int = ColorUtils2.withAlpha(color, alpha)

    @JvmStatic
    fun toComposeColor(color: Int): Color = Color(color)
}

@JvmName("formatCountOf")
fun Number.formatCount(useUnit: Boolean = true): String = CountFormatter.format(this, useUnit)

fun formatCount(value: Number, useUnit: Boolean = true): String = CountFormatter.format(value, useUnit)

@JvmName("formatNumberOf")
fun Number.formatNumber(useUnit: Boolean = true): String = CountFormatter.format(this, useUnit)

fun formatNumber(value: Number, useUnit: Boolean = true): String = CountFormatter.format(value, useUnit)
