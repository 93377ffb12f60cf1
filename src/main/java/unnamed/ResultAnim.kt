/*
 * Renders a result screen inside a Box. At the top are a title and the question. Below them a card
 * switches between a summary (keyword plus conclusion) and a longer personality analysis, followed
 * by vote icons and a closing hint. The caller owns all state: it passes in justShowSummary,
 * isVoteUp and isVoteDown, and every click is forwarded through a callback, so the screen only
 * changes when the caller recomposes it with new values. On first composition a LaunchedEffect
 * fades the whole column in while the lower block slides up from a 20dp offset to its resting
 * place.
 */
package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import pdb.app.wording.R

/**
 * Stateless apart from the entry animation and scroll position; toggling and voting only call back
 * out, so the caller must flip justShowSummary or the vote flags for anything to change on screen.
 */
@Composable
internal fun BoxScope.ResultAnim(
    title: String,
    askContent: String,
    justShowSummary: Boolean,
    fortuneWord: String,
    fortuneConclusion: String,
    personalityAnalysis: String,
    isVoteUp: Boolean = false,
    isVoteDown: Boolean = false,
    onCloseClick: () -> Unit,
    onVoteUpClick: () -> Unit,
    onVoteDownClick: () -> Unit,
    onContentToggleClick: () -> Unit
) {
    // Remembered so the scroll position survives recompositions; the title and question scroll
    // together with the card because the scroll modifier sits on the outer column.
    val scrollState = rememberScrollState()
    // Starts at 20dp converted to pixels, because translationY in graphicsLayer is measured in
    // pixels, and a positive value pushes the block down; remember keeps the same Animatable
    // across recompositions so the animation is not reset.
    val contentY = remember { Animatable(DensityUtils.dpToPx(20).toFloat()) }
    // Starts fully transparent so nothing is visible until the LaunchedEffect below begins
    // animating to 1.
    val contentAlpha = remember { Animatable(0f) }

    Column(
        modifier = Modifier
            .statusBarsPadding()
            .padding(top = 44.dp)
            .graphicsLayer {
                // Reading the Animatable inside the graphicsLayer block lets each animation frame
                // update only the layer instead of recomposing the column, and because the layer
                // sits before verticalScroll it fades every child, scrolled or not.
                alpha = contentAlpha.value
            }
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // Centered through align even though the column defaults to Start alignment; the same
        // applies to the question below.
        Text(
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .padding(top = 16.dp)
                .align(Alignment.CenterHorizontally),
            text = title,
            style = TextStyle(
                fontSize = 14.sp,
                lineHeight = 19.6.sp,
                fontWeight = FontWeight(400),
                color = ThemeLocals2.current.secondaryHintColor,
                textAlign = TextAlign.Center,
                letterSpacing = 0.42.sp,
                fontStyle = FontStyle.Italic,
            )
        )

        // Uses 48dp side padding against the title's 24dp, so the question wraps into a narrower
        // block.
        Text(
            modifier = Modifier
                .padding(horizontal = 48.dp)
                .padding(top = 4.dp)
                .padding(bottom = 24.dp)
                .align(Alignment.CenterHorizontally),
            text = askContent,
            style = TextStyle(
                fontSize = 14.sp,
                lineHeight = 19.6.sp,
                fontWeight = FontWeight(400),
                fontStyle = FontStyle.Italic,
                letterSpacing = 0.56.sp,
                color = ThemeLocals2.current.primaryTextColor,
                textAlign = TextAlign.Center,
            )
        )

        // Only this inner block gets the slide offset, so the title and question fade in without
        // moving.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer {
                    // Goes from the 20dp pixel value down to 0, so the card, vote row and hint
                    // rise into place.
                    translationY = contentY.value
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // When the caller flips justShowSummary, the old and the new card are both composed
            // for the length of the transition.
            AnimatedContent(
                targetState = justShowSummary,
                label = "card",
                transitionSpec = ResultAnim@{
                    // targetState is the incoming value. Going to the summary is a plain 500ms
                    // crossfade. Going to the analysis, the outgoing card fades and slides toward
                    // the end edge over 500ms, while the incoming one waits 250ms and then fades
                    // and slides toward the start edge over 500ms, so the switch takes 750ms in
                    // total.
                    if (targetState) {
                        fadeIn(
                            animationSpec = tween(500)
                        ).togetherWith(
                            fadeOut(animationSpec = tween(500))
                        )
                    } else {
                        // The incoming content is delayed
                        (fadeIn(
                            animationSpec = tween(
                                durationMillis = 500,
                                delayMillis = 250
                            )
                        ) + slideIntoContainer(
                            towards = AnimatedContentTransitionScope.SlideDirection.Start,
                            animationSpec = tween(
                                durationMillis = 500,
                                delayMillis = 250
                            )
                        )
                                ).togetherWith(fadeOut(animationSpec = tween(500)) + slideOutOfContainer(
                            towards = AnimatedContentTransitionScope.SlideDirection.End,
                            animationSpec = tween(
                                durationMillis = 500
                            )
                        ))
                    }
                }
            ) { isShowSummary ->
                if (isShowSummary) {
                    // Summary card drawn in inverted colours: primaryTextColor fills the
                    // background and onPrimaryColor colours the text. The padding before
                    // background acts as an outer margin and the padding after it as an inner
                    // margin.
                    SubconsciousResult(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp)
                            .background(
                                ThemeLocals2.current.primaryTextColor,
                                shape = RoundedCornerShape(8.dp)
                            )
                            .padding(horizontal = 24.dp, vertical = 32.dp),
                        keyword = fortuneWord,
                        content = fortuneConclusion,
                        actionText = stringResource(R.string.subconscious_view_detail_result),
                        primaryColor = ThemeLocals2.current.onPrimaryColor,
                        onActionClick = onContentToggleClick
                    )
                } else {
                    // Analysis card with no keyword on the lighter secondaryHintBg background;
                    // both cards call the same onContentToggleClick, so the caller alone decides
                    // which way the view flips.
                    SubconsciousResult(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp)
                            .background(
                                ThemeLocals2.current.secondaryHintBg,
                                shape = RoundedCornerShape(8.dp)
                            )
                            .padding(horizontal = 24.dp, vertical = 32.dp),
                        keyword = null,
                        content = personalityAnalysis,
                        actionText = stringResource(R.string.subconscious_view_summary),
                        primaryColor = ThemeLocals2.current.primaryTextColor,
                        onActionClick = onContentToggleClick
                    )
                }
            }

            // Vote row: a label followed by two 16dp icons spaced 16dp apart, inside the sliding
            // block.
            Row(
                modifier = Modifier
                    .padding(start = 32.dp, top = 16.dp, end = 32.dp, bottom = 32.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = stringResource(R.string.subconscious_result_vote_text),
                    style = TextStyle(
                        fontSize = 12.sp,
                        lineHeight = 16.8.sp,
                        fontWeight = FontWeight(400),
                        color = ThemeLocals2.current.secondaryTextColor,
                        letterSpacing = 0.48.sp,
                    )
                )

                // The filled icon is shown when isVoteUp is true and the outline icon otherwise;
                // the tint applies to both, so only the shape tells the two states apart.
                Image(
                    painter = painterResource(
                        id = if (isVoteUp) {
                            pdb.app.base.R.drawable.ic_vote_up_fill
                        } else {
                            pdb.app.base.R.drawable.ic_vote_up
                        }
                    ),
                    contentScale = ContentScale.FillBounds,
                    modifier = Modifier
                        .size(16.dp)
                        .appClickable(onVoteUpClick),
                    colorFilter = ColorFilter.tint(ThemeLocals2.current.primaryTextColor),
                    contentDescription = "",
                )

                // Same pattern as the up vote, driven only by isVoteDown; the two flags are read
                // independently of each other.
                Image(
                    painter = painterResource(
                        id = if (isVoteDown) {
                            pdb.app.base.R.drawable.ic_vote_down_fill
                        } else {
                            pdb.app.base.R.drawable.ic_vote_down_24
                        }
                    ),
                    contentScale = ContentScale.FillBounds,
                    modifier = Modifier
                        .size(16.dp)
                        .appClickable(onVoteDownClick),
                    colorFilter = ColorFilter.tint(ThemeLocals2.current.primaryTextColor),
                    contentDescription = "",
                )
            }

            // The 128dp bottom padding leaves empty scroll space below the hint at the end of the
            // column.
            Text(
                modifier = Modifier
                    .padding(horizontal = 32.dp)
                    .padding(bottom = 128.dp),
                text = stringResource(R.string.subconscious_result_bottom_hint),
                style = TextStyle(
                    fontSize = 12.sp,
                    lineHeight = 15.6.sp,
                    fontWeight = FontWeight(400),
                    fontStyle = FontStyle.Italic,
                    color = ThemeLocals2.current.hintTextColor,
                    letterSpacing = 0.48.sp,
                )
            )
        }
    }

    // Keyed on Unit, so it runs once each time the composable enters composition and does not
    // replay when justShowSummary or the vote flags change; the two launches run concurrently with
    // the default animation spec, so the slide and the fade progress together.
    LaunchedEffect(Unit) {
        launch { contentY.animateTo(0f) }
        launch { contentAlpha.animateTo(1f) }
    }
}
