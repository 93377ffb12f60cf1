package unnamed

import androidx.core.content.ContextCompat

/**
 * Shared text colours.
 */
object TextStyles {
    /** Colour of links (mentions, urls) inside texts. */
    fun linkColor(): Int = ContextCompat.getColor(AppContext.application(), pdb.app.base.R.color.sematic_link)
}
