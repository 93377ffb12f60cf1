package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle

/**
 * A Text composable with a sliding visibility animation when the text value changes.
 */
@Composable
fun SlideAnimText(
    modifier: Modifier = Modifier,
    content: AnnotatedString,
    textStyle: TextStyle,
) {

    // The direction compares the plain text lexicographically and ignores styles. Going from "9"
    // to "10" slides down, because "10" sorts lower than "9". A change that only alters styling
    // still animates, using the slide-down branch.
    AnimatedContent(
        targetState = content,
        modifier = modifier,
        transitionSpec = {
            if (targetState.text > initialState.text) {
                // The target text sorts higher: the new content slides up from below, the old one slides out upward.
                (slideInVertically { height -> height } + fadeIn())
                    .togetherWith(slideOutVertically { height -> -height } + fadeOut())
            } else {
                // The target text is the same or sorts lower. Slide down.
                (slideInVertically { height -> -height } + fadeIn())
                    .togetherWith(slideOutVertically { height -> height } + fadeOut())
            }.using(SizeTransform(clip = false))
        },
        label = "SlideAnimText"
    ) { targetText ->
        Text(
            text = targetText,
            style = textStyle,
        )
    }
}

/** [SlideAnimText] that takes a plain [String]. */
@Composable
fun SlideAnimText(
    modifier: Modifier = Modifier,
    content: String,
    textStyle: TextStyle
) {
    // The comparison is String order, not numeric order. For example, "2" to "10" slides down
    // because "1" sorts before "2". Equal strings do not trigger a transition.
    AnimatedContent(
        targetState = content,
        modifier = modifier,
        transitionSpec = {
            if (targetState > initialState) {
                // The target text sorts higher: the new content slides up from below, the old one slides out upward.
                (slideInVertically { height -> height } + fadeIn())
                    .togetherWith(slideOutVertically { height -> -height } + fadeOut())
            } else {
                // The target text is the same or sorts lower. Slide down.
                (slideInVertically { height -> -height } + fadeIn())
                    .togetherWith(slideOutVertically { height -> height } + fadeOut())
            }.using(SizeTransform(clip = false))
        },
        label = "SlideAnimText"
    ) { targetText ->
        Text(
            text = targetText,
            style = textStyle,
        )
    }
}
