package unnamed

import java.util.Locale

/**
 * The number as text; with [abbr] large values are shortened (1.2K, 3.4M).
 */
fun Number.b2s(abbr: Boolean = false): String {
    val value = toLong()
    if (!abbr || value < 1000) return value.toString()
    val (scaled, unit) = when {
        value >= 999_950_000 -> value / 1_000_000_000.0 to "B"
        value >= 999_950 -> value / 1_000_000.0 to "M"
        else -> value / 1_000.0 to "K"
    }
    val text = String.format(Locale.ENGLISH, "%.1f", scaled).removeSuffix(".0")
    return text + unit
}
