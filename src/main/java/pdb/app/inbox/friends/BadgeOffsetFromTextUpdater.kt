/*
 * Takes a text layout's width, halves it with integer division, and passes the result and the held
 * state to setBadgeOffset.
 */
package pdb.app.inbox.friends

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.TextLayoutResult

private class BadgeOffsetFromTextUpdater(
    private val badgeOffsetState: MutableIntState,
) : (TextLayoutResult) -> Unit {
    override fun invoke(textLayout: TextLayoutResult) {
        setBadgeOffset(badgeOffsetState, textLayout.size.width / 2)
    }
}
