/*
 * Shows one emoji as a single centered line of black text as wide as the box and shrinks its font
 * until it fits. The font size lives in remembered state starting at 32 sp. Each layout that
 * reports visual overflow lowers the size, which recomposes and lays the text out again, until no
 * overflow remains.
 */
package pdb.app.onboarding

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

class EmojiTextContent(private val emoji: String): @Composable (BoxWithConstraintsScope) -> Unit {

    private companion object {

        private fun getFontSize(state: MutableState<Int>) = state.value

        private fun setFontSize(state: MutableState<Int>, size: Int) { state.value = size }
    }

    @Composable
    override fun invoke(scope: BoxWithConstraintsScope) {
        // Remembered so each shrink step continues from the last reduced size instead of resetting
        // to 32 on recomposition.
        val fontSize = remember { mutableStateOf(32) }
        var density = LocalDensity.current
        with(scope) {
            Text(emoji, modifier = Modifier
                .fillMaxWidth()
                .run {
                    with(density) {
                        // The box's maximum width fixes the text width, so any overflow must be
                        // solved by shrinking the font, not by growing the box.
                        val size = scope.maxWidth
                        width(size)
                    }
                }
                .align(Alignment.Center),
                color = Color.Black, fontSize = getFontSize(fontSize).sp, fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center, maxLines = 1, onTextLayout = remember {
                    {
                        if (it.hasVisualOverflow) {
                            // Lowers the size by 1 sp whenever the layout reports that the text
                            // overflows. The state change triggers another layout.
                            setFontSize(fontSize, getFontSize(fontSize) - 1)
                        }
                    }
                })
        }
    }
}
