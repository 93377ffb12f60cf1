/*
 * Gives Java and Kotlin callers several names for the same dp and sp conversions. Each
 * Int-returning dp method hands its value to dpToPxRound, and each Float-returning one hands it to
 * dpToPxRaw. Every overload taking a Context passes it on unchanged, so same-typed names differ
 * only in spelling.
 */
package unnamed

import android.content.Context

object DpConverter {

    @JvmStatic
    fun dpToPx(value: Number): Int = dpToPxRound(value)

    @JvmStatic
    fun dpToPx(value: Number, context: Context?): Int = dpToPxRound(value, context)

    @JvmStatic
    fun toPx(value: Number): Int = dpToPxRound(value)

    @JvmStatic
    fun toPx(value: Number, context: Context?): Int = dpToPxRound(value, context)

    @JvmStatic
    fun dp(value: Number): Int = dpToPxRound(value)

    @JvmStatic
    fun dp(value: Number, context: Context?): Int = dpToPxRound(value, context)

    @JvmStatic
    fun dpToPxInt(value: Number): Int = dpToPxRound(value)

    @JvmStatic
    fun dpToPxInt(value: Number, context: Context?): Int = dpToPxRound(value, context)

    @JvmStatic
    fun dpToPxWithContext(value: Number): Int = dpToPxRound(value)

    @JvmStatic
    fun dpToPxWithContext(value: Number, context: Context?): Int = dpToPxRound(value, context)

    @JvmStatic
    fun dpToPxFloat(value: Number): Float = dpToPxRaw(value)

    @JvmStatic
    fun dpToPxFloat(value: Number, context: Context?): Float = dpToPxRaw(value, context)

    @JvmStatic
    fun dpToPxF(value: Number): Float = dpToPxRaw(value)

    @JvmStatic
    fun dpToPxF(value: Number, context: Context?): Float = dpToPxRaw(value, context)

    @JvmStatic
    fun toPxFloat(value: Number): Float = dpToPxRaw(value)

    @JvmStatic
    fun toPxFloat(value: Number, context: Context?): Float = dpToPxRaw(value, context)

    /**
     * Qualified with the package so the call reaches the top-level spToPx; unqualified, it would
     * resolve to this member and call itself forever.
     */
    @JvmStatic
    fun spToPx(value: Number, context: Context?): Int = unnamed.spToPx(value, context)
}
