/*
 * Holds one overlay action: an id, label text, a text colour, a background colour and an optional
 * background brush. Equality compares all five fields, and hashCode folds the same fields,
 * counting a null brush as 0.
 */
package unnamed

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

public class OverlayAction(
    public val id: String,
    public val text: String,
    public val color: Color,
    public val background: Color,
    public val bgBrush: Brush? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OverlayAction

        if (id != other.id) return false
        if (text != other.text) return false
        if (color != other.color) return false
        if (background != other.background) return false
        return bgBrush == other.bgBrush
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + background.hashCode()
        result = 31 * result + (bgBrush?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OverlayAction(id=$id, text=$text, color=$color, background=$background, bgBrush=$bgBrush)"
    }
}
