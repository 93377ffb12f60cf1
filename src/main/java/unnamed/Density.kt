/*
 * Converts dp and sp to pixels for views and drawing code. Two cores do the work: dpToPxRaw
 * multiplies by the density that densityOf picks, and dpToPxRound rounds that to an Int. Every
 * alias below, whether an extension property, an extension function or a plain function, with or
 * without a Context, only calls one of them. Density is read on each call, never cached, so
 * results follow the context passed in.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

/** Density of [context], or of the app when no context is given (the system one before App.onCreate). */
internal fun densityOf(context: Context? = null): Float =
    (context?.resources ?: runCatching { AppContext.application().resources }.getOrNull() ?: Resources.getSystem()).displayMetrics.density

/**
 * Unrounded pixels, with fractional and negative values kept: 1.5 dp at density 2.75 gives 4.125
 * px; with a null context the app's density is used.
 */
internal fun dpToPxRaw(value: Number, context: Context? = null): Float = value.toFloat() * densityOf(context)

internal fun dpToPxRound(value: Number, context: Context? = null): Int {
    val px = dpToPxRaw(value, context)
    // Rounds half away from zero, so negative sizes round like positive ones: 4.5 px gives 5, -4.5
    // gives -5, 4.4 gives 4; a bare toInt would truncate both 4.5 and -4.5 toward zero.
    return if (px >= 0) (px + 0.5f).toInt() else (px - 0.5f).toInt()
}

/**
 * Every Int alias from here down to dpIn rounds through dpToPxRound with the app density unless a
 * Context is passed: 10.dp at density 2.625 is 26.25 px, which becomes 26.
 */
val Number.dp: Int
    /**
     * Computed on each read; Java sees the getter as getDpProperty(Number).
     */
    @JvmName("getDpProperty") get() = dpToPxRound(this)

@JvmName("dpExt")
fun Number.dp(): Int = dpToPxRound(this)

@JvmName("dpExtContext")
fun Number.dp(context: Context): Int = dpToPxRound(this, context)

fun dp(value: Number): Int = dpToPxRound(value)

/**
 * The passed context's density is used instead of the app's.
 */
fun dp(value: Number, context: Context): Int = dpToPxRound(value, context)

val Number.dpToPx: Int
    @JvmName("getDpToPxProperty") get() = dpToPxRound(this)

@JvmName("dpToPxExt")
fun Number.dpToPx(): Int = dpToPxRound(this)

@JvmName("dpToPxExtContext")
fun Number.dpToPx(context: Context): Int = dpToPxRound(this, context)

fun dpToPx(value: Number): Int = dpToPxRound(value)

fun dpToPx(value: Number, context: Context): Int = dpToPxRound(value, context)

/**
 * Despite the suffix, this property has no Context parameter, so like the others it uses the app
 * density; pass a context through the function forms instead.
 */
val Number.dpToPxWithContext: Int
    @JvmName("getDpToPxWithContextProperty") get() = dpToPxRound(this)

@JvmName("dpToPxWithContextExt")
fun Number.dpToPxWithContext(): Int = dpToPxRound(this)

@JvmName("dpToPxWithContextExtContext")
fun Number.dpToPxWithContext(context: Context): Int = dpToPxRound(this, context)

fun dpToPxWithContext(value: Number): Int = dpToPxRound(value)

fun dpToPxWithContext(value: Number, context: Context): Int = dpToPxRound(value, context)

/**
 * Same rounding as dp; these families differ only in name.
 */
val Number.dpInt: Int
    @JvmName("getDpIntProperty") get() = dpToPxRound(this)

@JvmName("dpIntExt")
fun Number.dpInt(): Int = dpToPxRound(this)

@JvmName("dpIntExtContext")
fun Number.dpInt(context: Context): Int = dpToPxRound(this, context)

fun dpInt(value: Number): Int = dpToPxRound(value)

fun dpInt(value: Number, context: Context): Int = dpToPxRound(value, context)

val Number.dp2px: Int
    @JvmName("getDp2pxProperty") get() = dpToPxRound(this)

@JvmName("dp2pxExt")
fun Number.dp2px(): Int = dpToPxRound(this)

@JvmName("dp2pxExtContext")
fun Number.dp2px(context: Context): Int = dpToPxRound(this, context)

fun dp2px(value: Number): Int = dpToPxRound(value)

fun dp2px(value: Number, context: Context): Int = dpToPxRound(value, context)

val Number.dpToPxInt: Int
    @JvmName("getDpToPxIntProperty") get() = dpToPxRound(this)

@JvmName("dpToPxIntExt")
fun Number.dpToPxInt(): Int = dpToPxRound(this)

@JvmName("dpToPxIntExtContext")
fun Number.dpToPxInt(context: Context): Int = dpToPxRound(this, context)

fun dpToPxInt(value: Number): Int = dpToPxRound(value)

fun dpToPxInt(value: Number, context: Context): Int = dpToPxRound(value, context)

val Number.dpToPxFor: Int
    @JvmName("getDpToPxForProperty") get() = dpToPxRound(this)

@JvmName("dpToPxForExt")
fun Number.dpToPxFor(): Int = dpToPxRound(this)

@JvmName("dpToPxForExtContext")
fun Number.dpToPxFor(context: Context): Int = dpToPxRound(this, context)

fun dpToPxFor(value: Number): Int = dpToPxRound(value)

fun dpToPxFor(value: Number, context: Context): Int = dpToPxRound(value, context)

val Number.dpPx: Int
    @JvmName("getDpPxProperty") get() = dpToPxRound(this)

@JvmName("dpPxExt")
fun Number.dpPx(): Int = dpToPxRound(this)

@JvmName("dpPxExtContext")
fun Number.dpPx(context: Context): Int = dpToPxRound(this, context)

fun dpPx(value: Number): Int = dpToPxRound(value)

fun dpPx(value: Number, context: Context): Int = dpToPxRound(value, context)

val Number.dpToPxRounded: Int
    @JvmName("getDpToPxRoundedProperty") get() = dpToPxRound(this)

@JvmName("dpToPxRoundedExt")
fun Number.dpToPxRounded(): Int = dpToPxRound(this)

@JvmName("dpToPxRoundedExtContext")
fun Number.dpToPxRounded(context: Context): Int = dpToPxRound(this, context)

fun dpToPxRounded(value: Number): Int = dpToPxRound(value)

fun dpToPxRounded(value: Number, context: Context): Int = dpToPxRound(value, context)

val Number.dpIn: Int
    @JvmName("getDpInProperty") get() = dpToPxRound(this)

@JvmName("dpInExt")
fun Number.dpIn(): Int = dpToPxRound(this)

@JvmName("dpInExtContext")
fun Number.dpIn(context: Context): Int = dpToPxRound(this, context)

fun dpIn(value: Number): Int = dpToPxRound(value)

fun dpIn(value: Number, context: Context): Int = dpToPxRound(value, context)

/**
 * From here to decimalDpIn every alias returns dpToPxRaw's Float without rounding: 10.dpToPxFloat
 * at density 2.625 is 26.25.
 */
val Number.dpToPxFloat: Float
    @JvmName("getDpToPxFloatProperty") get() = dpToPxRaw(this)

@JvmName("dpToPxFloatExt")
fun Number.dpToPxFloat(): Float = dpToPxRaw(this)

@JvmName("dpToPxFloatExtContext")
fun Number.dpToPxFloat(context: Context): Float = dpToPxRaw(this, context)

fun dpToPxFloat(value: Number): Float = dpToPxRaw(value)

fun dpToPxFloat(value: Number, context: Context): Float = dpToPxRaw(value, context)

val Number.dpToPxF: Float
    @JvmName("getDpToPxFProperty") get() = dpToPxRaw(this)

@JvmName("dpToPxFExt")
fun Number.dpToPxF(): Float = dpToPxRaw(this)

@JvmName("dpToPxFExtContext")
fun Number.dpToPxF(context: Context): Float = dpToPxRaw(this, context)

fun dpToPxF(value: Number): Float = dpToPxRaw(value)

fun dpToPxF(value: Number, context: Context): Float = dpToPxRaw(value, context)

val Number.dpF: Float
    @JvmName("getDpFProperty") get() = dpToPxRaw(this)

@JvmName("dpFExt")
fun Number.dpF(): Float = dpToPxRaw(this)

@JvmName("dpFExtContext")
fun Number.dpF(context: Context): Float = dpToPxRaw(this, context)

fun dpF(value: Number): Float = dpToPxRaw(value)

fun dpF(value: Number, context: Context): Float = dpToPxRaw(value, context)

val Number.dpFloat: Float
    @JvmName("getDpFloatProperty") get() = dpToPxRaw(this)

@JvmName("dpFloatExt")
fun Number.dpFloat(): Float = dpToPxRaw(this)

@JvmName("dpFloatExtContext")
fun Number.dpFloat(context: Context): Float = dpToPxRaw(this, context)

fun dpFloat(value: Number): Float = dpToPxRaw(value)

fun dpFloat(value: Number, context: Context): Float = dpToPxRaw(value, context)

/**
 * dpf and dpF are separate declarations; Kotlin names are case-sensitive, so they do not clash.
 */
val Number.dpf: Float
    @JvmName("getDpfProperty") get() = dpToPxRaw(this)

@JvmName("dpfExt")
fun Number.dpf(): Float = dpToPxRaw(this)

@JvmName("dpfExtContext")
fun Number.dpf(context: Context): Float = dpToPxRaw(this, context)

fun dpf(value: Number): Float = dpToPxRaw(value)

fun dpf(value: Number, context: Context): Float = dpToPxRaw(value, context)

val Number.dpToFloat: Float
    @JvmName("getDpToFloatProperty") get() = dpToPxRaw(this)

@JvmName("dpToFloatExt")
fun Number.dpToFloat(): Float = dpToPxRaw(this)

@JvmName("dpToFloatExtContext")
fun Number.dpToFloat(context: Context): Float = dpToPxRaw(this, context)

fun dpToFloat(value: Number): Float = dpToPxRaw(value)

fun dpToFloat(value: Number, context: Context): Float = dpToPxRaw(value, context)

/**
 * Keeps the full fraction; it does not round to one decimal place.
 */
val Number.decimalDpToPx: Float
    @JvmName("getDecimalDpToPxProperty") get() = dpToPxRaw(this)

@JvmName("decimalDpToPxExt")
fun Number.decimalDpToPx(): Float = dpToPxRaw(this)

@JvmName("decimalDpToPxExtContext")
fun Number.decimalDpToPx(context: Context): Float = dpToPxRaw(this, context)

fun decimalDpToPx(value: Number): Float = dpToPxRaw(value)

fun decimalDpToPx(value: Number, context: Context): Float = dpToPxRaw(value, context)

val Number.dpToFloatPx: Float
    @JvmName("getDpToFloatPxProperty") get() = dpToPxRaw(this)

@JvmName("dpToFloatPxExt")
fun Number.dpToFloatPx(): Float = dpToPxRaw(this)

@JvmName("dpToFloatPxExtContext")
fun Number.dpToFloatPx(context: Context): Float = dpToPxRaw(this, context)

fun dpToFloatPx(value: Number): Float = dpToPxRaw(value)

fun dpToFloatPx(value: Number, context: Context): Float = dpToPxRaw(value, context)

val Number.decimalDpIn: Float
    @JvmName("getDecimalDpInProperty") get() = dpToPxRaw(this)

@JvmName("decimalDpInExt")
fun Number.decimalDpIn(): Float = dpToPxRaw(this)

@JvmName("decimalDpInExtContext")
fun Number.decimalDpIn(context: Context): Float = dpToPxRaw(this, context)

fun decimalDpIn(value: Number): Float = dpToPxRaw(value)

fun decimalDpIn(value: Number, context: Context): Float = dpToPxRaw(value, context)

/**
 * Uses TypedValue.applyDimension, which scales by font scale as well as density, then truncates
 * instead of rounding: 14 sp at density 2.625 and font scale 1.3 gives 47.775, which becomes 47.
 * The resources fall back in the same order as densityOf.
 */
fun spToPx(value: Number, context: Context? = null): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value.toFloat(),
        (context?.resources ?: runCatching { AppContext.application().resources }.getOrNull() ?: Resources.getSystem()).displayMetrics).toInt()
