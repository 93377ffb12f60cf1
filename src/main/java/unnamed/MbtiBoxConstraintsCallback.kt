/*
 * Size callback for an MBTI badge shown beside text. Each time the badge reports its size, it
 * stores the badge width in pixels, works out how wide the text may be, and moves the badge.
 * MbtiTextMeasureCallback uses the same offset formula and writes textLength, so the offset
 * reflects whichever of the two callbacks ran last.
 */
package unnamed

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

class MbtiBoxConstraintsCallback(
    private val boxScope: BoxWithConstraintsScope,
    private val density: Density,
    private val mbtiSize: MutableIntState,
    private val textMaxWidth: MutableState<Dp>,
    private val textLength: MutableState<Dp>,
    private val mbtiOffset: MutableState<Dp>
) : Function1<IntSize, Unit> {
    override fun invoke(
        size: IntSize
    ) {
        val width = size.width
        mbtiSize.value = width
        // Text may take the remaining width beside the badge, minus a 4dp gap
        textMaxWidth.value = boxScope.maxWidth - with(density) { width.toDp() } - 4.dp
        // Example: maxWidth 200dp with a 40px badge at density 2 gives 200 - 20 - 4 = 176dp. A
        // 180dp text is capped there, so the offset becomes 180dp.
        mbtiOffset.value = 4.dp + if (textLength.value > textMaxWidth.value) textMaxWidth.value else textLength.value
    }
}
