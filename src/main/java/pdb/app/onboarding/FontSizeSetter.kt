/*
 * Shrinks text to fit: each layout that overflows its width lowers the shared font size by one,
 * for example from 18 to 17.
 */
package pdb.app.onboarding

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult

internal class FontSizeSetter(
    private val fontSize: MutableState<Int>,
) : (TextLayoutResult) -> Unit {
    override fun invoke(layout: TextLayoutResult) {
        if (layout.didOverflowWidth) {
            fontSize.value = fontSize.value - 1
        }
    }
}
