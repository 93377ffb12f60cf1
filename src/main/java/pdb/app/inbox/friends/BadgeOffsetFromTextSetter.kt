/*
 * Turns a text layout result into a badge offset: it halves the measured pixel width with integer
 * division and stores it through setBadgeOffsetText.
 */
package pdb.app.inbox.friends

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.TextLayoutResult

private class BadgeOffsetFromTextSetter(
    private val badgeOffsetState: MutableIntState,
) : (TextLayoutResult) -> Unit {
    override fun invoke(textLayout: TextLayoutResult) {
        setBadgeOffsetText(badgeOffsetState, textLayout.size.width / 2)
    }
}
