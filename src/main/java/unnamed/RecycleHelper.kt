package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat

/**
 * Shared pieces of a chat list's holders: the bubble backgrounds, one per side and group
 * position, made once and reused.
 */
class RecycleHelper<T> {
    private val backgrounds = HashMap<Pair<Boolean, Boolean>, Drawable.ConstantState>()

    /** The bubble of an [incoming] message; the [first] of a group gets a sharp top corner. */
    fun createBackground(context: Context, incoming: Boolean, first: Boolean): Drawable {
        backgrounds[incoming to first]?.let { return it.newDrawable(context.resources).mutate() }
        val density = context.resources.displayMetrics.density
        val r = 18 * density
        val sharp = if (first) 4 * density else r
        val radii = if (incoming) floatArrayOf(sharp, sharp, r, r, r, r, r, r) else floatArrayOf(r, r, sharp, sharp, r, r, r, r)
        val drawable = GradientDrawable().apply {
            cornerRadii = radii
            setColor(
                ContextCompat.getColor(
                    context,
                    if (incoming) pdb.app.base.R.color.bg_02 else pdb.app.base.R.color.pbdgreen_04
                )
            )
        }
        drawable.constantState?.let { backgrounds[incoming to first] = it }
        return drawable
    }
}
