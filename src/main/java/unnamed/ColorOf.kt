/*
 * Extension helpers that turn a colour resource id into an ARGB int through
 * ContextCompat.getColor, from a Context, Fragment or View, plus an alpha replacer.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

@ColorInt
fun Context.colorOf(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

/**
 * requireContext() throws IllegalStateException when the fragment is not attached, so call this
 * only between attach and detach.
 */
@ColorInt
fun Fragment.colorOf(@ColorRes id: Int): Int = ContextCompat.getColor(requireContext(), id)

@ColorInt
fun View.colorOf(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)

/**
 * Gives the same value as colorOf.
 */
@ColorInt
fun Context.getColorInt(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

@ColorInt
fun Fragment.getColorInt(@ColorRes id: Int): Int = ContextCompat.getColor(requireContext(), id)

@ColorInt
fun View.getColorInt(@ColorRes id: Int): Int = ContextCompat.getColor(context, id)

/** This colour with its alpha replaced by [alpha] (0..1). */
@ColorInt
fun Int.adjustAlpha(alpha: Float): Int = ColorUtils2.withAlpha(this, alpha)

@ColorInt
fun Fragment.getColor(@ColorRes id: Int): Int = ContextCompat.getColor(requireContext(), id)
