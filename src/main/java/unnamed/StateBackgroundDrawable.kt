/*
 * Two pill shapes, one per colour, chosen by the pressed state.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable

/**
 * A pill background of [normalColor] that turns [pressedColor] while pressed.
 */
class StateBackgroundDrawable(context: Context, normalColor: Int, pressedColor: Int) : StateListDrawable() {
    init {
        val radius = 100 * context.resources.displayMetrics.density
        fun pill(color: Int) = GradientDrawable().apply {
            cornerRadius = radius
            setColor(color)
        }
        // The pressed entry goes first because a StateListDrawable takes the first matching entry,
        // and the empty state set matches every state.
        addState(intArrayOf(android.R.attr.state_pressed), pill(pressedColor))
        addState(intArrayOf(), pill(normalColor))
    }
}
