/*
 * Shows one question card as centred text in a padded box, with a small uppercase "free" badge
 * pinned to the top when the card is not premium. QuestionCardWrapper passes the card to
 * AnimatedContent, so each new card value swaps the cell with a transition. The old cell fades and
 * shrinks out quickly, and the new one fades and scales in after a delay set by its position. The
 * index changes only the timing. The caller's modifier sizes the animated container, and the inner
 * cell gets a plain Modifier.
 */
package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.repo.subconscious.QuestionCard
import pdb.app.wording.R

/**
 * Draws the card body from the shown card's content and premium flag. It has no state of its own,
 * so each new card is simply redrawn.
 */
@Composable
fun QuestionCardCell(
    modifier: Modifier,
    card: QuestionCard
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The 32dp top inset leaves room for the badge, which sits 8dp from the top. The 92dp
        // minimum height keeps cards with short questions from shrinking.
        Box(modifier = Modifier
            .align(Alignment.TopCenter)
            .padding(12.dp, 32.dp, 12.dp, 24.dp)
            .heightIn(min = 92.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Long questions stop at five lines and end with an ellipsis, so the text cannot push
            // the box taller without limit.
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = card.content,
                style = TextStyle(
                    color = LocalColors.current.primaryTextColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight(400),
                    textAlign = TextAlign.Center,
                    lineHeight = 16.8.sp,
                    letterSpacing = 0.24.sp
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 5
            )
        }
        // Premium cards show no badge, so the body text stands alone.
        if (!card.premium) {
            // Modifier order matters here. The first padding offsets the badge from the top edge,
            // the white background is painted inside that offset, and the second padding adds
            // space around the label. The label is uppercased at runtime.
            Text(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .background(Color.White, RoundedCornerShape(3.dp))
                    .padding(horizontal = 4.dp, vertical = 2.5.dp)
                    .align(Alignment.TopCenter),
                text = stringResource(R.string.common_free).uppercase(),
                style = TextStyle(
                    color = Color.Black,
                    fontSize = 10.sp,
                    fontWeight = FontWeight(590),
                    lineHeight = 14.sp,
                    letterSpacing = 0.3.sp
                )
            )
        }
    }
}

/**
 * The index sets only the entrance delay. Cards in the same list with higher indices appear later.
 */
@Composable
fun QuestionCardWrapper(
    modifier: Modifier,
    card: QuestionCard,
    index: Int
) {
    // As a worked case, index 0 starts entering after 90 ms and index 2 after 310 ms, finishing at
    // 610 ms. The exit takes 90 ms with no delay, so the first card's entrance begins just as the
    // old content finishes vanishing.
    AnimatedContent(
        targetState = card,
        label = "card",
        transitionSpec = {
            // Cards enter one after another, staggered by their index
            val enterDelayMs = index * 110 + 90
            (fadeIn(
                animationSpec = tween(
                    durationMillis = 300,
                    delayMillis = enterDelayMs
                ),
                initialAlpha = 0f
            ) + scaleIn(
                animationSpec = tween(
                    durationMillis = 300,
                    delayMillis = enterDelayMs
                ),
                initialScale = 0.95f
            )).togetherWith(fadeOut(
                animationSpec = tween(
                    durationMillis = 90,
                    delayMillis = 0
                ),
                targetAlpha = 0f
            ) + scaleOut(
                animationSpec = tween(
                    durationMillis = 90,
                    delayMillis = 0
                ),
                targetScale = 0f
            )
            )
        },
        modifier = modifier
    ) { QuestionCardCell(Modifier, it) }
}
