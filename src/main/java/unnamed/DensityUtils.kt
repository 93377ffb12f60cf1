/*
 * Static entry points for Java callers, each forwarding to the top-level dp helpers. Methods
 * returning Int round half away from zero through dpToPxRound, and those returning Float keep the
 * exact product from dpToPxRaw. Every conversion has a form without a Context, which uses the
 * app's density, and one whose Context may be null, which falls back the same way.
 */
package unnamed

import android.content.Context

object DensityUtils {

    @JvmStatic
    fun dpToPx(value: Number): Int = dpToPxRound(value)

    /**
     * A null context is allowed here and means the app density, so Java code without a context can
     * pass null.
     */
    @JvmStatic
    fun dpToPx(value: Number, context: Context?): Int = dpToPxRound(value, context)

    @JvmStatic
    fun dp(value: Number): Int = dpToPxRound(value)

    @JvmStatic
    fun dp(value: Number, context: Context?): Int = dpToPxRound(value, context)

    @JvmStatic
    fun toPx(value: Number): Int = dpToPxRound(value)

    @JvmStatic
    fun toPx(value: Number, context: Context?): Int = dpToPxRound(value, context)

    @JvmStatic
    fun dpToPxWith(value: Number): Int = dpToPxRound(value)

    @JvmStatic
    fun dpToPxWith(value: Number, context: Context?): Int = dpToPxRound(value, context)

    @JvmStatic
    fun dpToPxInt(value: Number): Int = dpToPxRound(value)

    @JvmStatic
    fun dpToPxInt(value: Number, context: Context?): Int = dpToPxRound(value, context)

    /**
     * Despite the name, this uses the app's resources first and falls back to the system ones only
     * when the app is unavailable; a given context wins over both.
     */
    @JvmStatic
    fun systemDpToPx(value: Number): Int = dpToPxRound(value)

    @JvmStatic
    fun systemDpToPx(value: Number, context: Context?): Int = dpToPxRound(value, context)

    @JvmStatic
    fun dpToPxValue(value: Number): Int = dpToPxRound(value)

    @JvmStatic
    fun dpToPxValue(value: Number, context: Context?): Int = dpToPxRound(value, context)

    @JvmStatic
    fun dpToPxDefault(value: Number): Int = dpToPxRound(value)

    @JvmStatic
    fun dpToPxDefault(value: Number, context: Context?): Int = dpToPxRound(value, context)

    @JvmStatic
    fun dpToPxSize(value: Number): Int = dpToPxRound(value)

    @JvmStatic
    fun dpToPxSize(value: Number, context: Context?): Int = dpToPxRound(value, context)

    @JvmStatic
    fun dpToPixels(value: Number): Int = dpToPxRound(value)

    @JvmStatic
    fun dpToPixels(value: Number, context: Context?): Int = dpToPxRound(value, context)

    @JvmStatic
    fun dpToPxWithContext(value: Number): Int = dpToPxRound(value)

    @JvmStatic
    fun dpToPxWithContext(value: Number, context: Context?): Int = dpToPxRound(value, context)

    /**
     * Float forms skip rounding: 3 dp at density 2.625 gives 7.875 rather than 8.
     */
    @JvmStatic
    fun dpToPxFloat(value: Number): Float = dpToPxRaw(value)

    @JvmStatic
    fun dpToPxFloat(value: Number, context: Context?): Float = dpToPxRaw(value, context)

    @JvmStatic
    fun dpToPxF(value: Number): Float = dpToPxRaw(value)

    @JvmStatic
    fun dpToPxF(value: Number, context: Context?): Float = dpToPxRaw(value, context)

    @JvmStatic
    fun dpF(value: Number): Float = dpToPxRaw(value)

    @JvmStatic
    fun dpF(value: Number, context: Context?): Float = dpToPxRaw(value, context)

    @JvmStatic
    fun systemDpToPxF(value: Number): Float = dpToPxRaw(value)

    @JvmStatic
    fun systemDpToPxF(value: Number, context: Context?): Float = dpToPxRaw(value, context)

    /**
     * Returns Float, not Double; the value is the same unrounded product as dpToPxFloat.
     */
    @JvmStatic
    fun dpToPxDouble(value: Number): Float = dpToPxRaw(value)

    @JvmStatic
    fun dpToPxDouble(value: Number, context: Context?): Float = dpToPxRaw(value, context)

    @JvmStatic
    fun decimalDpToPx(value: Number): Float = dpToPxRaw(value)

    @JvmStatic
    fun decimalDpToPx(value: Number, context: Context?): Float = dpToPxRaw(value, context)

    @JvmStatic
    fun toPxFloat(value: Number): Float = dpToPxRaw(value)

    @JvmStatic
    fun toPxFloat(value: Number, context: Context?): Float = dpToPxRaw(value, context)

    /**
     * The package-qualified call is needed: an unqualified spToPx here would resolve to this
     * member itself and recurse without end. It truncates rather than rounds, unlike the dp
     * methods.
     */
    @JvmStatic
    fun spToPx(value: Number, context: Context?): Int = unnamed.spToPx(value, context)

    /** Width and height of the display in pixels. */
    @JvmStatic
    fun getScreenSize(context: Context): IntArray =
        context.resources.displayMetrics.let { intArrayOf(it.widthPixels, it.heightPixels) }
}
