/*
 * Fills the screen with a Box that draws the result content first and a close icon after it, so
 * the icon stacks above the content. Every argument passes through unchanged except
 * personalityAnalysis, and onCloseClick reaches both the content and the icon.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

// Result screen: the result content with a close icon laid over its top start corner.
@Composable
internal fun SubconsciousResultScreen(
    title: String,
    askContent: String,
    justShowSummary: Boolean,
    fortuneWord: String,
    fortuneConclusion: String,
    personalityAnalysis: String?,
    isVoteUp: Boolean = false,
    isVoteDown: Boolean = false,
    onCloseClick: () -> Unit,
    onVoteUpClick: () -> Unit,
    onVoteDownClick: () -> Unit,
    onContentToggleClick: () -> Unit,
) = Box(Modifier.fillMaxSize()) {
    // Drawn first, so it sits beneath the icon; a null personalityAnalysis arrives here as an
    // empty string.
    ResultAnim(
        title,
        askContent,
        justShowSummary,
        fortuneWord,
        fortuneConclusion,
        personalityAnalysis.orEmpty(),
        isVoteUp = isVoteUp,
        isVoteDown = isVoteDown,
        onCloseClick = onCloseClick,
        onVoteUpClick = onVoteUpClick,
        onVoteDownClick = onVoteDownClick,
        onContentToggleClick = onContentToggleClick
    )
    // Modifier order matters: the 44dp box clears the status bar and is clickable in full, then
    // the 10dp padding shrinks the drawn icon to 24dp (44 − 2 × 10).
    Image(
        painter = painterResource(pdb.app.base.R.drawable.ic_close_24),
        contentDescription = "",
        modifier = Modifier
            .statusBarsPadding()
            .size(44.dp)
            .appClickable(onCloseClick)
            .padding(10.dp),
        contentScale = ContentScale.FillBounds,
        colorFilter = ColorFilter.tint(ThemeLocals.current.accentPremiumColor)
    )
}
