package unnamed

import android.graphics.Path

/**
 * Builds a custom outline shape for a view of the given size.
 */
interface OutlineBuilder {
    /**
     * Fills path (already reset) with the outline for a width x height view.
     */
    fun buildOutline(width: Int, height: Int, path: Path)

    /**
     * Smallest width the shape needs; 0 when any width will do.
     */
    fun minimumWidth(): Int = 0

    /**
     * Smallest height the shape needs; 0 when any height will do.
     */
    fun minimumHeight(): Int = 0
}
