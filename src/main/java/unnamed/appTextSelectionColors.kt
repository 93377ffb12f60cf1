package unnamed

import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import pdb.app.base.R

/**
 * Selection handles and highlight of the app's text fields, in the brand green.
 */
@Composable
fun appTextSelectionColors(): TextSelectionColors {
    val green = colorResource(R.color.pbdgreen_04)
    return TextSelectionColors(handleColor = green, backgroundColor = green.copy(alpha = 0.4f))
}
