/*
 * Text layout callback that records the measured text width in dp and moves the MBTI badge to sit
 * after it. The cap it uses is the textMaxWidth last written by MbtiBoxConstraintsCallback.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class MbtiTextMeasureCallback(
    private val density: Density,
    private val textLength: MutableState<Dp>,
    private val textMaxWidth: MutableState<Dp>,
    private val mbtiOffset: MutableState<Dp>
) : Function1<TextLayoutResult, Unit> {
    override fun invoke(
        it: TextLayoutResult
    ) {
        // The layout size is in pixels, so it is converted with density. For example, 300px at
        // density 3 gives 100dp.
        textLength.value = with(density) { it.size.width.toDp() }
        // The badge sits 4dp after the text, whose width is capped at textMaxWidth
        mbtiOffset.value = 4.dp + if (textLength.value > textMaxWidth.value) textMaxWidth.value else textLength.value
    }
}
