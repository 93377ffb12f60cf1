package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import pdb.app.repo.subconscious.QuestionCard

@Composable
private fun BoxScope.CardsAnim(
    questionsCards: List<QuestionCard>,
    onQuestionClick: (QuestionCard) -> Unit
) {
    // Keyed on the list so a new set of cards gets fresh animatables, starting 20 dp above their
    // resting place and fully transparent.
    val cardY = remember(questionsCards) { Animatable(-dpToPx(20).toFloat()) }
    val cardAlpha = remember(questionsCards) { Animatable(0f) }

    Column(
        modifier = Modifier
            .graphicsLayer {
                // Reading the animated values inside the layer block means each frame only redraws
                // the layer instead of recomposing the column.
                translationY = cardY.value
                alpha = cardAlpha.value
            }
            .padding(top = 50.dp)
            .align(Alignment.TopCenter),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Cards are laid out in rows of three
        val rows = remember(questionsCards) { questionsCards.chunked(3) }
        rows.forEachIndexed { rowIndex, rowCards ->
            Row(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Grows to the tallest card so all cards in the row can match it
                var height by remember { mutableStateOf(128.dp) }
                val density = LocalDensity.current
                rowCards.forEachIndexed { cardIndex, card ->
                    val onCardSizeChanged = remember(density) {
                        { size: IntSize ->
                            val heightPx = with(density) { height.toPx() }
                            // Only ever grows, so the row height never drops below 128 dp or the
                            // tallest card measured so far.
                            if (size.height > heightPx) {
                                height = with(density) { size.height.toDp() }
                            }
                        }
                    }
                    QuestionCardItem(
                        Modifier
                            .onClick { onQuestionClick(card) }
                            .onSizeChanged(onCardSizeChanged),
                        card,
                        rowIndex * 3 + cardIndex + 1
                    )
                }
            }
        }
    }

    LaunchedEffect(questionsCards) {
        // Separate child coroutines let the slide and the fade run together; a new list cancels
        // this effect and starts both again.
        launch { cardY.animateTo(0f) }
        launch { cardAlpha.animateTo(1f) }
    }
}
