package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.repo.subconscious.QuestionCard

/** The [number]th question card of the subconscious main page; a new question fades in over the old one. */
@Composable
fun QuestionCardItem(modifier: Modifier, card: QuestionCard, number: Int) {
    AnimatedContent(
        targetState = card,
        modifier = modifier,
        label = "questionCard$number",
        content = SubconsciousComposableSingletons.questionCardContent,
    )
}

/** The question's text inside its card frame. */
@Composable
fun questionCard(modifier: Modifier, question: QuestionCard) {
    Text(
        text = question.content,
        modifier = modifier.padding(12.dp),
        style = TextStyle(
            color = ThemeLocals.current.primaryTextColor,
            fontSize = 12.sp,
            lineHeight = 16.8.sp,
            textAlign = TextAlign.Center,
        ),
    )
}

/** The "more questions" prompt reads as a link. */
val MoreQuestionLinkTransFormation = SpanStyle(textDecoration = TextDecoration.Underline)

/** The ask input slides up to its resting place... */
suspend fun Animatable<Float, AnimationVector1D>.animateInputY() = animateTo(0f)

/** ...while it fades in. */
suspend fun Animatable<Float, AnimationVector1D>.animateInputAlpha() = animateTo(1f)
